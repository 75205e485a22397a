/*
 * Builds a scrolling tab host with fourteen star-icon tabs that alternate between two demo
 * activities. A delegate that logs each tab change is set up first. The default shade is set next,
 * then the tabs are added, and commit() is called once after all of them.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.scrolltab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.R;

public class Demo_ScrollableTabHost2 extends ScrollableTabActivity {

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        /**Setup code**/
        SliderBarActivityDelegate slider = new SliderBarActivityDelegateImpl();
        setDelegate(slider);
        setDefaultShade(0, 4);
        Intent i;
        for(int cont = 0; cont < 14; ++cont) {
            // Even indexes 0, 2 … 12 open DemoActivity1 and odd ones open DemoActivity2, so each
            // activity gets seven tabs.
            if(cont % 2 == 0)
                i = new Intent(this, DemoActivity1.class);
            else
                i = new Intent(this, DemoActivity2.class);
            addTab("title"+cont, R.drawable.star, i);
        }
        commit();
    }



    private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate {
        protected void onTabChanged(int tab) {
            Log.d("onTabChanged", "" + tab);
        }
    }
}
