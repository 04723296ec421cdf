// Stand-in for androidx.appcompat, which no reachable registry serves: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
