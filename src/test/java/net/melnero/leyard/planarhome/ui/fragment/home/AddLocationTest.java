/*
 * Each test signs up a new user, opens the main screen and goes from the add tile to the location
 * form. openForm returns only after the form's private mLatLonPoint field, read by reflection,
 * holds a fix. The save test fills in the text fields, confirms, draws one frame so that the map
 * screenshot can be taken, and then checks the tile count and the stored location. The other two
 * cover a camera photo for the form and the required name.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J9: adding a location on the map. AMap's map2d under Robolectric gives one fix, the one its own
 * location source makes when apilocate.amap.com cannot be reached: it never asks the host's
 * LocationManager for GPS updates here (no listener is registered), so the host's simulated
 * positions do not reach it. The address is typed, since reverse geocoding needs restapi.amap.com.
 */
public class AddLocationTest extends HomeTestBase {

    private AddLocationFragment openForm(MainActivity main) throws Exception {
        // Location, storage and camera permissions are granted before the form opens, so the map
        // and the photo step find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The add tile is the last item, at index item count minus one.
        tile(main, tiles(main).getAdapter().getItemCount() - 1).findViewById(R.id.location_view).performClick();
        idleUntil(() -> top(main) instanceof AddLocationFragment);
        AddLocationFragment form = (AddLocationFragment) top(main);
        // The field is read by reflection, so renaming it in AddLocationFragment makes this test
        // fail with NoSuchFieldException.
        Field fix = AddLocationFragment.class.getDeclaredField("mLatLonPoint");
        fix.setAccessible(true);
        // This polls the looper until the map's fix has been written into the field.
        // setAccessible(true) has already been called, so an IllegalAccessException is turned into
        // an assertion failure instead of being declared.
        idleUntil(() -> {
            try {
                return fix.get(form) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return form;
    }

    /** The display draws a frame (Robolectric draws none): AMap takes its screenshot while drawing. */
    private static void drawFrame(MainActivity main) {
        // Exact measure specs of 480 by 800 give the window's views a real size before layout, and
        // the draw goes onto a bitmap that is thrown away.
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    private static Location savedOnServer(String name) throws Exception {
        return ParseQuery.getQuery(Location.class).whereEqualTo("owner", ParseUser.getCurrentUser())
                .whereEqualTo("name", name).getFirst();
    }

    @Test
    public void aNewLocationIsSavedWithTheMapAsItsPictureAndGetsATile() throws Exception {
        signUpNewUser();
        MainActivity main = openMain();
        View form = openForm(main).getView();
        ((EditText) form.findViewById(R.id.name_text)).setText("Garden");
        ((EditText) form.findViewById(R.id.address_text)).setText("1 Garden Way");
        // The confirm comes first and the frame is drawn after it, because the comment above says
        // AMap takes its screenshot while drawing.
        form.findViewById(R.id.ok_image).performClick();
        drawFrame(main);

        // Two tiles means the new location plus the add tile.
        idleUntil(() -> top(main) instanceof HomeFragment && tiles(main).getAdapter().getItemCount() == 2);
        Location saved = savedOnServer("Garden");
        assertEquals("1 Garden Way", saved.getAddress());
        assertNotNull(saved.getImage());
        assertNotNull(saved.getGps());
    }

    @Test
    public void aPhotoFromTheCameraShowsInTheForm() throws Exception {
        signUpNewUser();
        MainActivity main = openMain();
        AddLocationFragment form = openForm(main);
        form.getView().findViewById(R.id.picture_layout).performClick();
        idleUntil(() -> top(main) instanceof CameraFragment);
        top(main).getView().findViewById(R.id.capture_layout).performClick();

        // The wait ends only when the form is back on top and form_view's background has become a
        // bitmap, which shows the photo was applied.
        idleUntil(() -> top(main) == form && form.getView().findViewById(R.id.form_view).getBackground() instanceof BitmapDrawable);
        assertEquals(View.INVISIBLE, form.getView().findViewById(R.id.map_view).getVisibility());
    }

    @Test
    public void aNameIsRequired() throws Exception {
        signUpNewUser();
        MainActivity main = openMain();
        View form = openForm(main).getView();
        // With the name left empty, the confirm puts the required-name error on the name field,
        // and the form stays on top.
        form.findViewById(R.id.ok_image).performClick();
        assertEquals(main.getString(R.string.err_name_required), ((EditText) form.findViewById(R.id.name_text)).getError().toString());
        assertTrue(top(main) instanceof AddLocationFragment);
    }
}
