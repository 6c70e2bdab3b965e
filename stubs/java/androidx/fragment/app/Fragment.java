// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library). The fragment rides on a platform
// android.app.DialogFragment peer that shows no dialog unless the fragment is a DialogFragment: the platform
// FragmentManager of the host activity attaches the peer, shows its view and drives its lifecycle, and the peer
// hands every callback to this fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Carries the AndroidX fragment calls over to a platform fragment peer, so the platform
 * FragmentManager, not the AndroidX one, decides lifecycle order and state saving.
 */
public class Fragment {
    final Peer mPeer;

    public Fragment() {
        mPeer = new Peer(this);
    }

    static Fragment ownerOf(android.app.Fragment peer) {
        return peer instanceof Peer ? ((Peer) peer).owner : null;
    }

    public FragmentActivity getActivity() {
        Activity activity = mPeer.getActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    public Context getContext() {
        return mPeer.getContext();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    public final FragmentManager getParentFragmentManager() {
        android.app.FragmentManager fm = mPeer.getFragmentManager();
        if (fm == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        // A new wrapper is made on each call, where AndroidX returns the one manager the fragment
        // belongs to, so two results are never the same object.
        return new FragmentManager(fm);
    }

    public final Resources getResources() {
        return mPeer.getResources();
    }

    public final String getString(int resId) {
        return mPeer.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return mPeer.getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        mPeer.setArguments(args);
    }

    public final Bundle getArguments() {
        return mPeer.getArguments();
    }

    public final String getTag() {
        return mPeer.getTag();
    }

    public View getView() {
        return mPeer.getView();
    }

    public final boolean isAdded() {
        return mPeer.isAdded();
    }

    public final boolean isDetached() {
        return mPeer.isDetached();
    }

    public final boolean isRemoving() {
        return mPeer.isRemoving();
    }

    public final boolean isVisible() {
        return mPeer.isVisible();
    }

    public void startActivity(Intent intent) {
        mPeer.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mPeer.startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mPeer.requestPermissions(permissions, requestCode);
    }

    // Lifecycle and result callbacks, called by the peer.
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " " + mPeer.getTag() + "}";
    }

    /**
     * The platform fragment that carries a Fragment: a platform dialog fragment, whose dialog a DialogFragment
     * shows and a plain Fragment never makes. Public and static so the platform can instantiate it.
     */
    public static class Peer extends android.app.DialogFragment {
        final Fragment owner;

        /**
         * When the platform re-creates a peer from saved state, it gets a plain Fragment here, so
         * the subclass and its callbacks are lost, whereas AndroidX re-creates the fragment's own
         * class by name.
         */
        public Peer() {
            // Made by the platform when it restores saved state: there is no fragment to carry.
            this(new Fragment());
        }

        Peer(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(owner instanceof DialogFragment)) setShowsDialog(false);
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            owner.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            owner.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            owner.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
