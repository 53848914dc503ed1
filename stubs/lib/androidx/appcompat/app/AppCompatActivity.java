// Stands in for androidx.appcompat.app.AppCompatActivity: the app's screens' base; a FragmentActivity (no action bar).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
