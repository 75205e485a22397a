package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * The phone's Gallery and Spinner: a new selection is reported with the next layout. Robolectric's
 * own AbsSpinner shadow reports it at once, inside setSelection; this one leaves AbsSpinner as it is.
 */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAdapterView<SpinnerAdapter> {
}
