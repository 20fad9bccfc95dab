package software.torrozo.nebulous.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicReference;

import app.control.TouchController;

import app.render.GameRenderer;

import software.torrozo.nebulous.application.MainActivity;

public class GameView extends GLSurfaceView {

  public static final AtomicReference pendingRendererRef = new AtomicReference(null);
  public static Bitmap starBitmap = null;
  public static Bitmap shipBitmap = null;
  public static Bitmap planetBitmap = null;
  public static Bitmap blackHoleBitmap = null;
  public static Bitmap asteroidBitmap = null;
  public static Bitmap bulletBitmap = null;
  public static Bitmap shieldBitmap = null;
  public static Bitmap cloakBitmap = null;
  public static Bitmap explosionBitmap = null;
  /** The player's two chosen skin images. */
  public static Bitmap primarySkin = null;
  public static Bitmap secondarySkin = null;
  /** The player's two custom pet images and custom particle image. */
  public static Bitmap petImage1 = null;
  public static Bitmap petImage2 = null;
  public static Bitmap particleImage = null;
  /** A community image on trial; the game menu shows it in place of the custom image of its slot. */
  public static Bitmap trialCommunitySkinBitmap = null, trialCommunityPet1Bitmap = null, trialCommunityPet2Bitmap = null, trialCommunityParticleBitmap = null;
  /** Backgrounds the player picked, and the game's own where none is picked. */
  public static Bitmap customBackground = null;
  public static Bitmap customBackground2 = null;
  public static Bitmap customBackground3 = null;
  public static Bitmap customBackground4 = null;
  public static Bitmap customBackground5 = null;
  public static Bitmap defaultBackground = null;
  public static Bitmap defaultBackground2 = null;
  public static Bitmap defaultBackground3 = null;
  public static Bitmap defaultBackground4 = null;
  public static Bitmap defaultBackground5 = null;
  /** A background bitmap loaded off the GL thread, taken by the renderer on its next frame. */
  public static final AtomicReference pendingBackground = new AtomicReference(null);
  /** Set to have the renderer reload its textures on the next frame. */
  public static volatile boolean pendingReload = false;
  public static boolean smoothRendering = false;
  public static boolean colorBlindMode = false;
  public static boolean lowResMode = false;
  /** Frames the last game left behind, dropped when it ends. */
  public static Bitmap cachedFrame = null;
  public static Bitmap cachedOverlay = null;
  public static Bitmap cachedMinimap = null;
  public static Bitmap cachedLeaderboard = null;

  public final GameRenderer renderer;

  public GameView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Requests an OpenGL ES 2 context. It must be called before setRenderer.
    setEGLContextClientVersion(2);


      // The view must be inflated with a MainActivity context, or this cast throws
      // ClassCastException.
      renderer = new GameRenderer(this, (MainActivity) getContext());
    setRenderer(renderer);
  }

  @Override
  public final void onSizeChanged(int w, int h, int olw, int oldh) {
    super.onSizeChanged(w, h, olw, oldh);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The renderer gets fresh display metrics on every size change.
    renderer.displayMetrics = dm;
  }

  public void setBgStartTime(long bgStartTime) {
    renderer.frameCounterAtomic.set(bgStartTime);
  }

  public void setGameController(TouchController controller) {
    this.renderer.camera = controller;
  }

  public void setScreenshot(boolean screenshot) {
    this.renderer.isInitialized = screenshot;
  }

  /** Frees the renderer's textures and programs; the release runs on the GL thread that owns them. */
  public void destroy() {
    queueEvent(renderer::releaseResources);
  }

  public static void toGlColor(float[] out, int color) {

    // Only these two exact ARGB greens are swapped for darker ones. Every other color passes
    // through unchanged.
    if (colorBlindMode) {
      if (color == 0xff00e200)
        color = 0xff009200;
      if (color == 0xff00ff00)
        color = 0xff00af00;
    }

    // The mask strips sign extension from the shift. For example, 0xff00e200 >> 24 is -1, and
    // masking gives 255.
    int a = (color >> 24) & 0xFF;
    int r = (color >> 16) & 0xFF;
    int g = (color >> 8) & 0xFF;
    int b = color & 0xFF;

    // Each channel maps to 0..1, so 0x80 gives 128/255 ≈ 0.502. out must hold at least 4 floats.
    out[0] = b / 255.0f;
    out[1] = g / 255.0f;
    out[2] = r / 255.0f;
    out[3] = a / 255.0f;
  }
}
