/*
 * Opens the control screen of each light type through DeviceAppTest and drives its pickers and
 * bars with simulated touches. Each step checks the last command logged and the values stored on
 * the device.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.colorpickerview.ColorPickerView;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceAppTest;
import net.melnero.leyard.planarhome.util.Utilities;

import org.junit.Test;

/** J31-J34: the control screens a light's tile opens. */
public class ControlTest extends DeviceAppTest {

    private View openControl(String code) throws Exception {
        openDeviceScreen(code);
        click(tile(0, 0).findViewById(R.id.type_image));
        View screen = ((ControlFragment) top()).getView();
        // Lays the screen out so its views have sizes; the touch coordinates below are computed
        // from them.
        layout(screen);
        return screen;
    }

    private void assertSent(String code, String values) {
        // The command must start with the code from its ninth character on. It must end with 0.1,
        // the four values, and then 1 for DMB and TNL or 15 for the other types.
        assertTrue(lastCommand(), lastCommand().startsWith("sendM2CommandToDevice [" + code.substring(8) + ", "));
        // code is compared by identity, so callers must pass the constants themselves.
        assertTrue(lastCommand(), lastCommand().endsWith(", 0.1, " + values + ", " + (code == DMB || code == TNL ? 1 : 15) + "]"));
        Device device = device(code);
        // The device must also keep the sent values as its last values.
        assertEquals(values, values(Utilities.toArray(device.getLastValues())));
    }

    /** J31: wheel, predefined and preferred swatches (long press stores), brightness. */
    @Test
    public void anRgbLightTakesColours() throws Exception {
        View screen = openControl(RGB);
        ColorPickerView wheel = screen.findViewById(R.id.color_picker_view);
        // The wheel's centre is white: 1, 1, 1 on the colour channels.
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        assertSent(RGB, values(1f, 1f, 1f, 2 / 3f));

        click(row(screen.findViewById(R.id.predefined_color_view), 0));
        assertSent(RGB, values(1f, 0f, 0f, 2 / 3f));

        RecyclerView preferred = screen.findViewById(R.id.preferred_color_view);
        row(preferred, 2).performLongClick();
        // A long press stores #FFFFFFFF in the third preferred slot; a plain click then sends it
        // back as white.
        assertEquals("#FFFFFFFF", device(RGB).getPreferValues().get(2));
        click(row(preferred, 2));
        assertSent(RGB, values(1f, 1f, 1f, 2 / 3f));

        click(row(screen.findViewById(R.id.predefined_color_view), 0));
        slide(screen.findViewById(R.id.brightness_bar), 50);
        // Half brightness of full red: 255 * 50% = 127.5, which must arrive as 127/255.
        assertSent(RGB, values(127 / 255f, 0f, 0f, 2 / 3f));
    }

    /** J32: an RGBW light's colour keeps white full; the white bar sets the white channel. */
    @Test
    public void anRgbwLightTakesColourAndWhite() throws Exception {
        View screen = openControl(CLW);
        click(row(screen.findViewById(R.id.predefined_color_view), 2));
        // The third swatch is pure blue, sent with white full at 1.
        assertSent(CLW, values(0f, 0f, 1f, 1f));
        slide(screen.findViewById(R.id.temperature_bar), 40);
        assertSent(CLW, values(1f, 1f, 1f, 0.4f));
    }

    /** J33: the round bar dims a DMB light: half way round is 50%. */
    @Test
    public void aDimmableLightIsDimmed() throws Exception {
        View screen = openControl(DMB);
        View bar = screen.findViewById(R.id.brightness_bar);
        // Touching the bottom centre of the round bar is half way round, so 0.5 is sent and 50% is
        // shown.
        touch(bar, bar.getWidth() / 2f, bar.getHeight());
        assertSent(DMB, values(0.5f, 2 / 3f, 2 / 3f, 2 / 3f));
        assertEquals("50%", ((TextView) screen.findViewById(R.id.percent_text)).getText().toString());
    }

    /** J34: tunable white: brightness on the first channel, the temperature bar inverted on the second. */
    @Test
    public void aTunableWhiteLightTakesTemperatureAndBrightness() throws Exception {
        View screen = openControl(TNL);
        slideUp(screen.findViewById(R.id.brightness_bar), 80);
        assertSent(TNL, values(0.8f, 0f, 2 / 3f, 2 / 3f));
        slideUp(screen.findViewById(R.id.temperature_bar), 50);
        // Brightness stays 0.8 on the first channel, while the temperature bar at 50 puts 0.5 on
        // the second.
        assertSent(TNL, values(0.8f, 0.5f, 2 / 3f, 2 / 3f));
    }

    /** Moves a VerticalSeekBar to the percentage (100 at the top). */
    private static void slideUp(View bar, float percent) {
        View card = bar.findViewById(R.id.bar_card);
        int thumb = bar.findViewById(R.id.thumb_image).getLayoutParams().height;
        // Maps the percentage to a y the thumb's centre can reach. For a card 400 high with a
        // thumb 40 high, 80% gives 20 + 0.2 * 360 = 92.
        touch(card, card.getWidth() / 2f, thumb / 2f + (100 - percent) / 100f * (card.getHeight() - thumb));
    }
}
