/*
 * Sets one fixed layout and does nothing else; the tab host test expects this activity to be the
 * current one after tab 3 is picked.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab;

import android.app.Activity;
import android.os.Bundle;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;

/**
 * Tab content page: it only inflates the demo_activity2 layout.
 */
public class DemoActivity2 extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity2);
    }
}
