/*
 * Hosts a title bar with three buttons. The left one swaps a ContactFragment into rl_content, the
 * middle one swaps in a KeyboardFragment, and the right one opens CallLogFragmentActivity. The
 * left and middle buttons act as tabs: the selected one is disabled and the other two enabled, so
 * tapping the active tab again does nothing. The static currentFragment records which page was
 * last swapped in (0 contacts, 1 keyboard), and getCurrentFragment exposes it. The listeners must
 * be set before the final performClick, which loads the contacts page.
 */
package com.lansato.sip.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansato.sip.R;
import com.lansato.sip.ui.activity.CallLogFragmentActivity;
import com.lansato.sip.view.TitleBarView;

public class CallFragment extends Fragment{
    private TitleBarView mTitleBarView;
    private View mBaseView;
    /**
     * Static, so every CallFragment instance shares one value, and it outlives any single
     * fragment.
     */
    private static int currentFragment = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_constact_father, null);
        findView();
        initTitleView();
        return mBaseView;
    }

    private void findView() {
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
    }

    private void initTitleView() {
        mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE,
                View.GONE);
        mTitleBarView.setTitleLeft(R.string.contacts);
        mTitleBarView.setTitleMiddle(R.string.keyboard);
        mTitleBarView.setTitleRight(R.string.call_log);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.getTitleLeft().setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // A disabled left button means contacts is already showing. Example: after
                        // the initial performClick the left button is disabled, so tapping it
                        // again skips the replace.
                        if (mTitleBarView.getTitleLeft().isEnabled()) {
                            mTitleBarView.getTitleLeft().setEnabled(false);
                            mTitleBarView.getTitleMiddle().setEnabled(true);
                            mTitleBarView.getTitleRight().setEnabled(true);
                            ContactFragment contactFragment = new ContactFragment();
                            // A just-created fragment is not yet added, so the replace runs on
                            // every enabled tap.
                            if (!contactFragment.isAdded()) {
                                FragmentTransaction ft = getFragmentManager()
                                        .beginTransaction();
                                currentFragment = 0;
                                ft.replace(R.id.rl_content, contactFragment);
                                ft.commit();
                            }
                        }
                    }
                });
        mTitleBarView.getTitleMiddle().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTitleBarView.getTitleMiddle().isEnabled()) {
                            mTitleBarView.getTitleLeft().setEnabled(true);
                            mTitleBarView.getTitleMiddle().setEnabled(false);
                            mTitleBarView.getTitleRight().setEnabled(true);
                            KeyboardFragment keyboardFragment = new KeyboardFragment();

                            if (!keyboardFragment.isAdded()) {
                                FragmentTransaction ft = getFragmentManager()
                                        .beginTransaction();
                                // Set inside the transaction block so it changes only when the
                                // keyboard page is actually swapped in.
                                currentFragment = 1;
                                ft.replace(R.id.rl_content, keyboardFragment);
                                ft.commit();
                            }
                        }
                    }
                });
        // Leaves the enabled states and currentFragment untouched, because the call log opens as a
        // separate activity rather than in rl_content.
        mTitleBarView.getTitleRight().setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(
                                new Intent(getActivity(),
                                        CallLogFragmentActivity.class));

                    }
                });
        // Must come after all three listeners are set. It runs the left handler once so the
        // contacts page is shown and the left button disabled when the view is created, provided
        // the left title starts enabled.
        mTitleBarView.getTitleLeft().performClick();
    }

    public static int getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("devlog", "onDestroy()");
    }
}
