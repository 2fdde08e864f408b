package net.telvara.ucsone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts UCSone, the launcher activity, under Robolectric, its host here, and writes its screen to
 * target/ucsone.png. With -Ducs_adr, -Ducs_uid and -Ducs_pwd it first stores them as the settings,
 * and then touches the splash to connect (README: how to start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String adr = System.getProperty("ucs_adr");
        if (adr != null) {
            UCSoneTest.settings(adr, System.getProperty("ucs_uid"), System.getProperty("ucs_pwd"));
        }
        UCSone ucsone = Robolectric.buildActivity(UCSone.class).setup().get();
        if (adr != null) {
            View splash = ucsone.findViewById(R.id.ucschasimg);
            splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();

        View screen = ucsone.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/ucsone.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("UCSone started: " + ((TextView) ucsone.findViewById(R.id.ucschastxt)).getText().toString().trim()
                + "; screen in target/ucsone.png");
    }
}
