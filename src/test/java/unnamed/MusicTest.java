/*
 * Checks music and vibration with sound switched on, each test reaching play through play(). The
 * tests observe the Player held in the shared resources' private player field, and the menu's
 * musicIndex, audioOn and vibrationOn fields. Vibration is counted by swapping the emulator's
 * Device for a proxy that counts vibrate calls and forwards every call to the real device.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Sound on: the level's track, the pause, the character screen's sound and the vibration option.
 * The emulator has no audio device here; the track is the music player Assets holds.
 */
public class MusicTest {

    /**
     * Reads the current Player by reflection. It is null while the music is stopped, as the pause
     * test asserts.
     */
    private static Player track() throws Exception {
        return (Player) Emulator.field(GameBase.resources, "player");
    }

    /** In play, sound on (OK on the sound prompt sets it). */
    private static MenuScreen play() throws Exception {
        MenuScreen menu = Emulator.start();
        // A fresh start may stop on the sound prompt (state 19). Answering it with the right soft
        // key leaves audioOn true, which the assert below requires.
        if (menu.level == 19) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        LevelTest.play();
        assertTrue(((Boolean) Emulator.field(menu, "audioOn")).booleanValue());
        return menu;
    }

    @Test
    public void aLevelPlaysItsOwnTrack() throws Exception {
        MenuScreen menu = play();
        Player before = track();
        LevelTest.load(menu, 1);
        assertNotNull(track());
        // Comparing identities shows the level created a new Player rather than resuming the old
        // one.
        assertNotSame("the track starts anew with the level", before, track());
        assertEquals("the in-play track", 3, Emulator.intField(menu, "musicIndex"));
        assertEquals(Player.STARTED, track().getState());
    }

    @Test
    public void leavingThePauseRestartsTheLevelsTrack() throws Exception {
        MenuScreen menu = play();
        synchronized (Engine.getInstance()) {
            // pause() is called directly under the engine lock, so no frame runs between the call
            // and the state check.
            menu.pause();
        }
        assertEquals(23, menu.level);
        assertNull("the pause stops the music", track());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
        assertNotNull("the music is back", track());
        assertEquals(Player.STARTED, track().getState());
        assertEquals("the in-play track", 3, Emulator.intField(menu, "musicIndex"));
    }

    @Test
    public void theCharacterScreenLeavesTheMusicOn() throws Exception {
        MenuScreen menu = play();
        Player music = track();
        assertNotNull(music);
        // Up to 20 tries, 5 frames apart, since a level's first frames do not open the screen on
        // the back key.
        for (int i = 0; i < 20 && menu.level != 19; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.frames(5);
        }
        assertEquals(19, menu.level);
        assertSame("its sound (30, no file) does not stop the track", music, track());
        assertEquals(Player.STARTED, music.getState());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }

    @Test
    public void aShakeVibratesWhileTheOptionIsOn() throws Exception {
        MenuScreen menu = play();
        assertFalse(vibrationOn(menu));
        assertEquals("option off: no vibration", 0, shake());
        toggleVibration(menu);
        assertTrue(vibrationOn(menu));
        assertEquals("option on: the shake vibrates", 1, shake());
        toggleVibration(menu);
        assertFalse(vibrationOn(menu));
        assertEquals(0, shake());
    }

    private static boolean vibrationOn(MenuScreen menu) throws Exception {
        return ((Boolean) Emulator.field(menu, "vibrationOn")).booleanValue();
    }

    /** In-game menu row 3 (settings), row 1 of the settings (vibration), OK, back to play. */
    private static void toggleVibration(MenuScreen menu) throws Exception {
        LevelTest.chooseRow(menu, 3);
        assertEquals(14, menu.level);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(5, menu.level);
    }

    /** A world shake (as an enemy's blow gives); the vibrations the device is asked for. */
    private static int shake() throws Exception {
        final Device device = DeviceFactory.getDevice();
        // A one-element array lets the anonymous handler raise a count that the enclosing method
        // then returns.
        final int[] vibrations = { 0 };
        synchronized (Engine.getInstance()) {
            // The proxy replaces the device only for this one playSound call. The engine lock
            // keeps frame-thread sounds out of the count, and finally restores the real device
            // even if the call throws.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] { Device.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            if (m.getName().equals("vibrate")) {
                                vibrations[0]++;
                            }
                            // Every call, vibrate included, still reaches the real device, so its
                            // behaviour is unchanged apart from the count.
                            return m.invoke(device, args);
                        }
                    }));
            try {
                GameData.playSound(6, 2);
            } finally {
                DeviceFactory.setDevice(device);
            }
        }
        return vibrations[0];
    }
}
