/*
 * Robolectric tests for TXVideoPlayerComponent against the stub TXVodPlayer, which only records
 * calls. setUp binds the component to an activity and collects the page events it fires. Tests
 * then check the player's fields after each control call, or push fake stream reports through
 * streamReport.
 */
package com.talvovo.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.rtmp.TXVodPlayer;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TXVideoPlayerComponentTest {
    /**
     * Receives the type of each event the component fires, through
     * UniSDKInstance.setEventListener.
     */
    private final List<String> events = new ArrayList<>();
    private TXVideoPlayerComponent component;
    private TXVodPlayer player;

    @Before
    public void setUp() {
        UniSDKInstance instance = new UniSDKInstance(Robolectric.setupActivity(PandoraEntryActivity.class));
        instance.setEventListener(events::add);
        component = new TXVideoPlayerComponent(instance, null, null);
        // This must run before videoPlayer is read, since the player is expected to be bound to
        // the host view; UniComponent caches that view, so later calls return the same object.
        component.getHostView();
        player = component.videoPlayer;
    }

    @Test
    public void hostViewBindsAPlayerWithTheRefererAndControlsReachIt() {
        assertSame(component.getHostView(), player.playerView);
        assertEquals(0, player.renderMode);
        // Map.equals compares entries, so any map holding exactly this one header passes.
        assertEquals(Map.of("Referer", "https://media.example"), player.config.getHeaders());

        component.start("https://media.example/v.mp4");
        assertEquals("https://media.example/v.mp4", player.url);
        component.pause();
        assertTrue(player.paused);
        component.resume();
        assertFalse(player.paused);
        component.seek(12.5f);
        assertEquals(12.5f, player.seekTime, 0f);
        assertTrue(player.accurateSeek);
        component.setRate(1.5f);
        assertEquals(1.5f, player.rate, 0f);
        component.setMute(true);
        assertTrue(player.mute);
        component.stop();
        assertFalse(player.playing);
    }

    @Test
    public void preparedVideoSetsTheRenderModeFromItsShape() {
        // The stub passes an empty Bundle, so the size reaches the component only through getWidth
        // and getHeight: 1920x1080 and 1080x1080 expect mode 1, and 1080x1920 expects 0.
        player.streamReport(2013, 1920, 1080);
        assertEquals(1, player.renderMode);
        player.streamReport(2013, 1080, 1920);
        assertEquals(0, player.renderMode);
        player.streamReport(2013, 1080, 1080);
        assertEquals(1, player.renderMode);
        assertTrue(events.isEmpty());
    }

    @Test
    public void bufferingFiresLoadingEventsAndOthersFireNothing() {
        // Together the three reports must yield exactly loading then loading_finish, so one of
        // these codes fires nothing.
        player.streamReport(2007, 0, 0);
        player.streamReport(2004, 0, 0);
        player.streamReport(2014, 0, 0);
        assertEquals(List.of("loading", "loading_finish"), events);
    }

    @Test
    public void destroyStopsPlayback() {
        component.start("https://media.example/v.mp4");
        // UniComponent.destroy is empty in the stub, so playing turning false must come from the
        // component's own destroy.
        component.destroy();
        assertFalse(player.playing);
    }
}
