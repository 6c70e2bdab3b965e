// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library). A Fragment whose peer (a platform
// android.app.DialogFragment, see Fragment.Peer) makes the Dialog, puts the fragment's view in it, shows it on
// start and dismisses it; the peer hands the lifecycle callbacks to this fragment as to any Fragment.
package androidx.fragment.app;

import android.app.Dialog;

public class DialogFragment extends Fragment {

    public void show(FragmentManager manager, String tag) {
        mPeer.show(manager.mPlatform, tag);
    }

    public void showNow(FragmentManager manager, String tag) {
        show(manager, tag);
        // Also runs other pending transactions, unlike the library.
        manager.mPlatform.executePendingTransactions();
    }

    public void dismiss() {
        mPeer.dismiss();
    }

    public void dismissAllowingStateLoss() {
        mPeer.dismissAllowingStateLoss();
    }

    public void setCancelable(boolean cancelable) {
        mPeer.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return mPeer.getDialog();
    }
}
