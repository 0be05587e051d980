/*
 * Tests Recorder, a wrapper around MediaRecorder, against Robolectric's recorder shadow and two
 * stricter shadows that fail the way a device does. It checks the source, format, encoder and path
 * set on start, that stopping reports whole seconds and releases the recorder, and that failures
 * in prepare or stop come back as return values and an error message instead of exceptions.
 */
package com.brarorio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/** A device's recorder: stop fails when no audio has come in, as right after start. */
	@Implements(MediaRecorder.class)
	public static class ShadowSilentRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Any stop fails here, as it does on a device when no audio has arrived yet.
			throw new RuntimeException("stop failed.");
		}
	}

	/** A recorder whose output can't be opened, as prepare finds it on a device. */
	@Implements(MediaRecorder.class)
	public static class ShadowUnwritableRecorder {
		@Implementation
		protected void prepare() throws IOException {
			// prepare fails here, so recording never starts.
			throw new IOException("cannot open output file");
		}

		/** As on a device, stop is wrong before a recording has started. */
		@Implementation
		protected void stop() {
			throw new IllegalStateException();
		}
	}

	@Test
	public void recordsTheMicAsAmrAndCountsWholeSeconds() {
		Recorder recorder = new Recorder();
		assertTrue(recorder.initAndStartRecord("/sdcard/voice.amr"));
		// The wrapped recorder is read from its private field to inspect what was set on it.
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, mic.getAudioEncoder());
		assertEquals("/sdcard/voice.amr", mic.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());

		// SystemClock.sleep advances Robolectric's clock 2999 ms, just under 3 s; the time
		// reported is 2, so partial seconds are dropped.
		SystemClock.sleep(2999);
		assertTrue(recorder.stopRecord());
		assertEquals(2, recorder.getRecordTime());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertEquals("xxxxx", Recorder.testFunc());
	}

	@Test
	@Config(shadows = ShadowUnwritableRecorder.class)
	public void failingPrepareSaysWhy() {
		Recorder recorder = new Recorder();
		assertFalse(recorder.initAndStartRecord("/missing/voice.amr"));
		// The error message is the exception's toString, class name included.
		assertEquals("java.io.IOException: cannot open output file", recorder.getErrorMsg());
		// Stopping after the failed prepare still returns true, even though this shadow's stop
		// throws.
		assertTrue(recorder.stopRecord());
	}

	@Test
	@Config(shadows = ShadowSilentRecorder.class)
	public void stopRightAfterStartStillReleasesTheRecorder() {
		Recorder recorder = new Recorder();
		assertTrue(recorder.initAndStartRecord("/sdcard/voice.amr"));
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
		// The failing stop still returns true, and the recorder ends released.
		assertTrue(recorder.stopRecord());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
	}
}
