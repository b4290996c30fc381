/*
 * Android service that initialises the native SIP engine, binds a loopback UDP socket for its
 * events and reads them on its own thread. onCreate starts ExecCmdThread before the reader, so
 * every parsed Protocol goes to a running consumer. onDestroy closes the socket, which ends the
 * reader's blocking receive and its loop, then interrupts ExecCmdThread.
 */
package com.lansato.sip.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lansato.sip.network.ExecCmdThread;
import com.lansato.sip.network.Protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.linphone.wrtsip;

/**
 * Keeps the link to the SIP engine: brings the engine up, receives its events on EVENT_PORT
 * (loopback UDP, 4-byte big-endian id, 4-byte length, payload; README, "SIP link") and hands each
 * to ExecCmdThread as a Protocol.
 */
public class UDPService extends Service {

	public static final int EVENT_PORT = 15061;

	private DatagramSocket socket;
	private ExecCmdThread execCmdThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wrtsip.wrtsipinit();
		try {
			// If binding fails, for example because the port is taken, the service keeps running
			// with no reader and no ExecCmdThread.
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), EVENT_PORT));
		} catch (IOException e) {
			Log.e("UdpHelp---", "event socket", e);
			return;
		}
		execCmdThread = new ExecCmdThread(this);
		execCmdThread.start();
		final DatagramSocket events = socket;
		new Thread("UDPService") {
			@Override
			public void run() {
				// One buffer, reused for every packet. It is at least the size of the largest UDP
				// payload, so no event is cut short.
				byte[] buffer = new byte[65536];
				while (!events.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						events.receive(packet);
						DataInputStream in = new DataInputStream(
								new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
						int id = in.readInt();
						// A length field larger than the datagram makes readFully throw
						// EOFException. That event is logged and skipped, and the loop goes on.
						byte[] datas = new byte[in.readInt()];
						in.readFully(datas);
						execCmdThread.add(new Protocol(id, datas));
					} catch (IOException e) {
						// Closing the socket makes receive throw, and this check keeps a normal
						// shutdown from being logged as a bad event.
						if (!events.isClosed()) {
							Log.e("UdpHelp---", "bad event", e);
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		if (socket != null) {
			socket.close();
			execCmdThread.interrupt();
		}
		super.onDestroy();
	}
}
