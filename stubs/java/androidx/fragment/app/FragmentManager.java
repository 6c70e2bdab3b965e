// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library): a view of the host
// activity's platform android.app.FragmentManager that deals in androidx Fragments.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager mPlatform;

    FragmentManager(android.app.FragmentManager platform) {
        mPlatform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mPlatform.beginTransaction());
    }

    public boolean isStateSaved() {
        return mPlatform.isStateSaved();
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(mPlatform.findFragmentByTag(tag));
    }
}
