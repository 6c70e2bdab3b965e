// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library). Its peer is a platform
// android.app.DialogFragment, which makes the Dialog, puts the fragment's view in it, shows it on start and
// dismisses it; the peer hands the lifecycle callbacks to this fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {

    @Override
    android.app.Fragment createPeer() {
        return new DialogPeer(this);
    }

    private android.app.DialogFragment peer() {
        return (android.app.DialogFragment) mPeer;
    }

    public void show(FragmentManager manager, String tag) {
        peer().show(manager.mPlatform, tag);
    }

    public void dismiss() {
        peer().dismiss();
    }

    public void dismissAllowingStateLoss() {
        peer().dismissAllowingStateLoss();
    }

    public void setCancelable(boolean cancelable) {
        peer().setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return peer().getDialog();
    }

    /** The platform dialog fragment that carries a DialogFragment. */
    public static class DialogPeer extends android.app.DialogFragment {
        final DialogFragment owner;

        public DialogPeer() {
            // Made by the platform when it restores saved state: there is no fragment to carry.
            this(new DialogFragment());
        }

        DialogPeer(DialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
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
