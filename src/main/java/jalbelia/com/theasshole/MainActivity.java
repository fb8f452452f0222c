/*
 * Inflates activity_main as the whole screen; the tests reach its fragment, id fragment, through
 * the support fragment manager.
 */
package jalbelia.com.theasshole;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
