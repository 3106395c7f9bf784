package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemImageView;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The navigation bar's text and image items show their content view and take their colours from
 * a config state, leaving unset colours alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationItemTest {

    @Test
    public void textItemTakesItsStatesColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PSNavigationBarItemTextView item = new PSNavigationBarItemTextView(activity);
        assertTrue(item.getContentView() instanceof TextView);
        TextView text = (TextView) item.getContentView();
        int before = text.getCurrentTextColor();

        PSConfigItemState unset = new PSConfigItemState();
        item.updateTintColour(unset);
        assertEquals(before, text.getCurrentTextColor());

        PSConfigItemState state = new PSConfigItemState();
        state.textColor = Color.RED;
        state.fontSize = 18;
        item.setText("Sections");
        item.updateTintColour(state);
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals("Sections", text.getText().toString());
    }

    @Test
    public void imageItemTintsItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PSNavigationBarItemImageView item = new PSNavigationBarItemImageView(activity);
        assertTrue(item.getContentView() instanceof ImageView);
        ImageView image = (ImageView) item.getContentView();
        item.updateTintColour(new PSConfigItemState());
        assertNull(image.getColorFilter());

        PSConfigItemState state = new PSConfigItemState();
        state.tintColor = Color.BLUE;
        item.updateTintColour(state);
        assertNotNull(image.getColorFilter());
    }
}
