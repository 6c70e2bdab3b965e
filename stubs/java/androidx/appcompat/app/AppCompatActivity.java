// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat library). The app's theme is a
// platform one, so the activity needs nothing beyond FragmentActivity's getSupportFragmentManager().
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Without getSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}
