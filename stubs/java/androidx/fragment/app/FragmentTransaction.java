// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library): queues the operations
// on a platform android.app.FragmentTransaction, with the fragments' platform peers.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction mPlatform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        mPlatform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mPlatform.add(containerViewId, fragment.mPeer);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mPlatform.replace(containerViewId, fragment.mPeer);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mPlatform.remove(fragment.mPeer);
        return this;
    }

    public int commit() {
        return mPlatform.commit();
    }

    public void commitNowAllowingStateLoss() {
        mPlatform.commitNowAllowingStateLoss();
    }
}
