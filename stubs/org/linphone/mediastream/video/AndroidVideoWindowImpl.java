/*
 * Stand-in for the vendor SIP engine's video window (the engine renders nothing here): it tells its
 * listener when the rendering and preview surfaces are ready or gone.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Forwards the surface lifecycle of the rendering and preview views to one listener: init
 * registers a callback on each holder, surfaceChanged reports that view ready and surfaceDestroyed
 * reports it gone, and events arriving while no listener is set are dropped.
 */
public class AndroidVideoWindowImpl {
	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private final SurfaceView renderingView;
	private final SurfaceView previewView;
	private VideoWindowListener listener;
	private SurfaceHolder.Callback renderingCallback;
	private SurfaceHolder.Callback previewCallback;

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
		renderingView = renderingSurface;
		previewView = previewSurface;
	}

	public void setListener(VideoWindowListener l) {
		listener = l;
	}

	public void init() {
		renderingCallback = new Callback(renderingView, true);
		previewCallback = new Callback(previewView, false);
		renderingView.getHolder().addCallback(renderingCallback);
		previewView.getHolder().addCallback(previewCallback);
	}

	public void release() {
		renderingView.getHolder().removeCallback(renderingCallback);
		previewView.getHolder().removeCallback(previewCallback);
		listener = null;
	}

	private class Callback implements SurfaceHolder.Callback {
		private final SurfaceView view;
		private final boolean rendering;

		Callback(SurfaceView view, boolean rendering) {
			this.view = view;
			this.rendering = rendering;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (listener == null) return;
			if (rendering) listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, view);
			else listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, view);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener == null) return;
			if (rendering) listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
			else listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
		}
	}
}
