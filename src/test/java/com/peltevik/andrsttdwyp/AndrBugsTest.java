/*
 * Checks the AndrBugs activity under Robolectric with native graphics: its start screen, taps that
 * start the run or call the creatures, the corner tap that finishes it, recreation, the wake lock,
 * and the per-tick logic of corre and transpa. Most tests launch through Start.launch, which
 * resumes the activity and idles the looper for 3 s. They then drive it either with simulated
 * looper time through Start.run, or one tick at a time by calling corre directly. Tests about
 * single creatures first call sleepAll so that the rest stay out of their way.
 */
package com.peltevik.andrsttdwyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndrBugsTest {
	private static AndrBugs launch() throws Exception {
		return (AndrBugs) Start.launch().get();
	}

	/**
	 * Straight-line distance from a creature's position to (x, y), used to compare how close
	 * walkers are to a tap target.
	 */
	private static double distance(AndrBugs.cfly fly, float x, float y) {
		return Math.hypot(fly.x - x, fly.y - y);
	}

	/** Puts every creature to sleep far off screen, so that only those a test wakes take part. */
	private static void sleepAll(AndrBugs a) {
		for (AndrBugs.cfly fly : a.mfly) {
			fly.status = 0;
			// This puts them far from the 100 and 200 positions the tests use, so no sleeping
			// creature is near enough to be pushed.
			fly.x = fly.y = -10000;
		}
	}

	@Test
	public void launchShowsStartScreen() throws Exception {
		AndrBugs a = launch();
		assertFalse(a.esrun);
		assertEquals("Tap to start", a.getString(R.string.mstr3));
		// Samples 25 scaled units in from the right and top edges, inside the 50-unit corner
		// square that cornerTapFinishes taps.
		assertEquals(0xFFFFFF9B, a.mbm.getPixel((int) (a.xmax - a.escalax * 25), (int) (a.escalay * 25)));
		// The later alpha checks read pixel (100, 50), which lies inside this 200-wide skull.
		assertEquals(200, a.calavera.getWidth());
		for (Bitmap[] frames : new Bitmap[][] {a.mosca, a.bicho1, a.bicho4, a.bichon})
			for (Bitmap frame : frames) assertNotNull(frame);
		for (AndrBugs.cfly fly : a.mfly) assertEquals(0, fly.status);
	}

	@Test
	public void tapStartsAnimation() throws Exception {
		AndrBugs a = launch();
		// Start positions are kept so that movement after the tap can be detected.
		float[] x0 = new float[a.NUM_FLY];
		for (int i = 0; i < a.NUM_FLY; i++) x0[i] = a.mfly[i].x;
		Start.tap(a, a.xmax / 2, a.ymax / 2);
		assertTrue(a.esrun);
		Start.run(10);
		boolean moved = false;
		// A creature counts only if it is awake (status 1) and its x changed.
		for (int i = 0; i < a.NUM_FLY; i++) moved |= a.mfly[i].status == 1 && a.mfly[i].x != x0[i];
		assertTrue(moved);
		// The skull was last rebuilt sacacala ticks ago, when the counter stood that much lower.
		assertEquals((a.cuentacala - a.sacacala) / 10, Color.alpha(a.calaveramia.getPixel(100, 50)));
	}

	@Test
	public void tapWhileRunningCallsCreatures() throws Exception {
		AndrBugs a = launch();
		// This first tap only starts the run; the tap at (x, y) below is the one that sets every
		// creature's target.
		Start.tap(a, 10, 10);
		Start.run(5);
		float x = a.xmax / 2, y = a.ymax * 0.75f;
		Start.tap(a, x, y);
		boolean[] walking = new boolean[a.NUM_FLY];
		double before = 0, after = 0;
		for (int i = 0; i < a.NUM_FLY; i++) {
			assertEquals(x, a.mfly[i].xtar, 0);
			assertEquals(y, a.mfly[i].ytar, 0);
			// Creatures still counting down esok stay put, as
			// creatureStopsAtTargetAndPicksNewOneAfterCountdown shows, so only those with esok 0
			// are measured.
			walking[i] = a.mfly[i].status == 1 && a.mfly[i].esok == 0;
			if (walking[i]) before += distance(a.mfly[i], x, y);
		}
		Start.run(1);
		for (int i = 0; i < a.NUM_FLY; i++)
			if (walking[i]) after += distance(a.mfly[i], x, y);
		// The before > 0 check makes sure at least one walking creature was measured.
		assertTrue(before > 0 && after < before);
	}

	@Test
	public void cornerTapFinishes() throws Exception {
		AndrBugs a = launch();
		// One pixel left of the 50-unit corner square, and one down from the top, so this tap must
		// not finish the activity.
		Start.tap(a, a.xmax - a.escalax * 50 - 1, 1);
		assertFalse(a.isFinishing());
		Start.tap(a, a.xmax - 1, 1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void recreateKeepsRunning() throws Exception {
		ActivityController<?> controller = Start.launch();
		AndrBugs old = (AndrBugs) controller.get();
		Start.tap(old, 10, 10);
		// recreate destroys the old instance and builds a new one; esrun must carry over to it.
		controller.recreate();
		assertTrue(((AndrBugs) controller.get()).esrun);
		// The destroyed activity's loop has stopped.
		int counter = old.cuentacala;
		Start.run(1);
		assertEquals(counter, old.cuentacala);
	}

	@Test
	public void wakeLockFollowsResumeAndPause() throws Exception {
		ActivityController<?> controller = Start.launch();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void fadeCounterTurnsAndSkullIsRebuiltEvery51Ticks() throws Exception {
		AndrBugs a = launch();
		// At 1000 the tick reverses direction and the counter stays put; at 0 it turns to +1 and
		// steps to 1.
		a.cuentacala = 1000;
		a.corre();
		assertEquals(1000, a.cuentacala);
		assertEquals(-1, a.deltacala);
		a.cuentacala = 0;
		a.corre();
		assertEquals(1, a.cuentacala);
		assertEquals(1, a.deltacala);

		// With deltacala still 1, 50 ticks take the counter from 500 to 550 with no rebuild, so
		// alpha stays 0. The 51st tick reaches 551 and rebuilds the skull with alpha 551 / 10 =
		// 55.
		a.cuentacala = 500;
		a.sacacala = 0;
		for (int i = 0; i < 50; i++) a.corre();
		assertEquals(0, Color.alpha(a.calaveramia.getPixel(100, 50)));
		a.corre();
		assertEquals(551 / 10, Color.alpha(a.calaveramia.getPixel(100, 50)));
	}

	@Test
	public void transpaSetsAlphaOfVisiblePixelsOnly() throws Exception {
		AndrBugs a = launch();
		a.transpa(100);
		int transparent = 0;
		for (int x = 0; x < a.calavera.getWidth(); x++)
			for (int y = 0; y < a.calavera.getHeight(); y++) {
				int source = a.calavera.getPixel(x, y), copy = a.calaveramia.getPixel(x, y);
				if (Color.alpha(source) == 0) {
					assertEquals(0, Color.alpha(copy));
					transparent++;
				} else {
					assertEquals(100, Color.alpha(copy));
					// The copy is stored premultiplied, which rounds its colour a little.
					assertEquals(Color.red(source), Color.red(copy), 2);
					assertEquals(Color.green(source), Color.green(copy), 2);
					assertEquals(Color.blue(source), Color.blue(copy), 2);
				}
			}
		// Ensures the skull has transparent pixels, so the first branch was actually exercised.
		assertTrue(transparent > 0);
	}

	@Test
	public void creatureStopsAtTargetAndPicksNewOneAfterCountdown() throws Exception {
		AndrBugs a = launch();
		sleepAll(a);
		AndrBugs.cfly fly = a.mfly[0];
		fly.status = 1;
		// The target is 20 scaled units to the right. After one tick x is unchanged and esok is 4,
		// so that distance already counts as arrived.
		fly.x = fly.y = fly.ytar = 100;
		fly.xtar = 100 + a.escalax * 20;
		a.corre();
		assertEquals(4, fly.esok);
		assertEquals(100, fly.x, 0);
		for (int i = 0; i < 3; i++) a.corre();
		assertEquals(1, fly.esok);
		assertEquals(100 + a.escalax * 20, fly.xtar, 0);
		// d becomes 1000 on the tick that esok reaches 0.
		a.corre();
		assertEquals(0, fly.esok);
		assertEquals(1000, fly.d, 0);
	}

	@Test
	public void overlappingCreaturesArePushedApart() throws Exception {
		AndrBugs a = launch();
		sleepAll(a);
		AndrBugs.cfly p = a.mfly[1], q = a.mfly[2];
		for (AndrBugs.cfly fly : new AndrBugs.cfly[] {p, q}) {
			fly.status = 1;
			// Both creatures share one spot and one target, so only the push can separate them;
			// the gap is checked against mfly[0].w2.
			fly.x = fly.y = fly.xtar = fly.ytar = 200;
		}
		a.corre();
		assertTrue(distance(p, q.x, q.y) >= a.mfly[0].w2);
	}
}
