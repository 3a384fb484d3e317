/*
 * Exercises voice and speech emotion detection, and RecordUtil, under Robolectric against the
 * local test server. A fake microphone, set up before each test, produces audio in real time and
 * counts its samples in served. stopAfter waits on that count, stops the recogniser and pumps the
 * main looper until a result arrives. Results are JSON answers joined by "&&", events records the
 * listener calls, and wav builds test files through RecordUtil.
 */
package com.beldetra.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.TestServer;
import com.beldetra.sdk.util.RecordUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	@ClassRule
	public static TestServer server = new TestServer();

	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	final AtomicLong served = new AtomicLong();
	final InitListener init = new InitListener() {
		public void onInit(int code) {
		}
	};
	Activity activity;

	/** The microphone: 300 ms bursts of a 200 Hz tone, 200 ms of low noise between, in real time. */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The source follows each AudioRecord's own sample rate, so the same fake serves both 8000
		// Hz and 16000 Hz recorders.
		ShadowAudioRecord.setSourceProvider(record -> {
			final int rate = record.getSampleRate();
			return new ShadowAudioRecord.AudioRecordSource() {
				public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
					for (int i = 0; i < size; i++) {
						// The pattern repeats every 0.5 s. For the first 0.3 s it is a 200 Hz tone
						// under a half-sine envelope peaking at 12000, then a 1000 Hz hum at
						// amplitude 30. served carries across reads, so the phase never restarts.
						double t = (double) (served.get() + i) / rate, phase = t % 0.5;
						buf[offset + i] = (short) (phase < 0.3
								? 12000 * Math.sin(Math.PI * phase / 0.3) * Math.sin(2 * Math.PI * 200 * t)
								: 30 * Math.sin(2 * Math.PI * 1000 * t));
					}
					served.addAndGet(size);
					// The simulated clock and the real thread both advance by the buffer's
					// duration, so recording runs at real speed; 256 samples at 8000 Hz take 32
					// ms.
					ShadowSystemClock.advanceBy(Duration.ofMillis(size * 1000L / rate));
					try {
						Thread.sleep(size * 1000L / rate);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return size;
				}
			};
		});
	}

	/** Waits until the microphone gave that much audio, stops and returns the final answer. */
	String stopAfter(double seconds, int rate, Runnable stop) throws Exception {
		// For 3 s at 8000 Hz, this waits until 24000 samples have been served.
		while (served.get() < seconds * rate)
			Thread.sleep(20);
		stop.run();
		String result;
		// There is no timeout: the loop idles the main looper so posted callbacks run, and polls
		// until one result arrives.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			result = results.poll(100, TimeUnit.MILLISECONDS);
		} while (result == null);
		return result;
	}

	EmotionVoiceListener voiceListener = new EmotionVoiceListener() {
		public void onVoiceResult(String result) {
			results.add(result);
		}

		public void onBeginOfSpeech() {
			events.add("begin");
		}

		public void onEndOfSpeech() {
			events.add("end");
		}

		public void onVolumeChanged(int volume) {
			// Only a positive volume is recorded, so the event proves that some sound was
			// measured.
			if (volume > 0)
				events.add("volume");
		}
	};

	final BlockingQueue<String> speech = new LinkedBlockingQueue<String>();
	SpeechEmotionListener speechListener = new SpeechEmotionListener() {
		public void onVolumeChanged(int volume) {
			voiceListener.onVolumeChanged(volume);
		}

		public void onBeginOfSpeech() {
			events.add("begin");
		}

		public void onEndOfSpeech() {
			events.add("end");
		}

		public void onEmotionResult(String result) {
			results.add(result);
		}

		public void onSpeechResult(String result) {
			speech.add(result);
		}
	};

	@Test
	public void voiceEmotionKeepsTheRecording() throws Exception {
		// Mounted external storage lets the recording be kept, and its path comes back as
		// recordpath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final EmotionDetect detect = EmotionDetect.createRecognizer(activity, init);
		detect.startListening(voiceListener, "2", true);
		String[] answers = stopAfter(3, 8000, detect::stopListening).split("&&");
		assertTrue(events.contains("begin") && events.contains("volume") && events.contains("end"));
		JSONObject last = new JSONObject(answers[answers.length - 1]);
		assertEquals("200", last.getString("resultcode"));
		// An uninitialized recorder after stopping shows that it was released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, RecordTask.mytask.record.getState());
		File wav = new File(last.getString("recordpath"));
		// Waits up to 5 s for the file to hold two seconds of audio, then requires three: 44
		// header bytes plus 3 × 8000 samples × 2 bytes.
		for (int i = 0; i < 100 && wav.length() < 44 + 2 * 8000 * 2; i++)
			Thread.sleep(50);
		assertTrue(wav.length() >= 44 + 2 * 8000 * 3);
	}

	@Test
	public void recordingUnderTwoSecondsIsRefused() throws Exception {
		final EmotionDetect detect = EmotionDetect.createRecognizer(activity, init);
		detect.startListening(voiceListener, "2", false);
		JSONObject answer = new JSONObject(stopAfter(1, 8000, detect::stopListening).split("&&")[0]);
		// A one-second recording is expected to be refused with code 10000.
		assertEquals("10000", answer.getString("resultcode"));
	}

	@Test
	public void speechEmotionAlsoFeedsTheRecogniser() throws Exception {
		final SpeechEmotionDetect detect = SpeechEmotionDetect.createRecognizer(activity, init);
		detect.startListening(speechListener, "3", false, "appid");
		// Speech records at 16000 Hz, so 3 s means waiting for 48000 samples.
		String answer = stopAfter(3, 16000, detect::stopListening);
		assertEquals("200", new JSONObject(answer.split("&&")[0]).getString("resultcode"));
		assertTrue(events.contains("volume"));
		assertEquals(AudioRecord.STATE_UNINITIALIZED, SpeechEmotionTask.mytask.record.getState());
		JSONObject recognised = new JSONObject(speech.poll(10, TimeUnit.SECONDS));
		assertTrue(recognised.getInt("ed") >= 2500);
	}

	@Test
	public void aRecordingThatCannotBeKeptIsReportedAsFailed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// files where the recordings' folders belong: no .raw can be made in them
		for (String folder : new String[] {"sdkrecord", "speechemotion"})
			new File(Environment.getExternalStorageDirectory(), folder).createNewFile();
		EmotionDetect.createRecognizer(activity, init).startListening(voiceListener, "2", true);
		JSONObject voice = new JSONObject(results.poll(10, TimeUnit.SECONDS));
		assertEquals("20013", voice.getString("resultcode"));
		assertEquals(AudioRecord.STATE_UNINITIALIZED, RecordTask.mytask.record.getState());
		SpeechEmotionDetect.createRecognizer(activity, init).startListening(speechListener, "3", true, "appid");
		assertEquals("20013", new JSONObject(results.poll(10, TimeUnit.SECONDS)).getString("resultcode"));
	}

	/** A WAV written by RecordUtil from raw PCM: seconds of a tone at hz. */
	static byte[] wav(double seconds, int hz) throws Exception {
		File raw = File.createTempFile("tone", ".raw"), wav = new File(raw.getPath() + ".wav");
		// Holds seconds × 8000 samples of two little-endian bytes each at amplitude 10000; 0.5 s
		// gives 4000 samples and 8000 bytes.
		ByteBuffer pcm = ByteBuffer.allocate((int) (seconds * 8000) * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; pcm.hasRemaining(); i++)
			pcm.putShort((short) (10000 * Math.sin(2 * Math.PI * hz * i / 8000)));
		FileOutputStream out = new FileOutputStream(raw);
		out.write(pcm.array());
		out.close();
		new RecordUtil(raw.getPath(), wav.getPath(), 8000, 256).run();
		return Files.readAllBytes(wav.toPath());
	}

	@Test
	public void recordUtilWritesAMonoSixteenBitWav() throws Exception {
		byte[] wav = wav(0.5, 440);
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// The RIFF size is the file length minus the 8 bytes of "RIFF" and the size field, which
		// gives 8036 for 8000 data bytes.
		assertEquals(wav.length - 8, h.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		assertEquals(1, h.getShort(20));
		assertEquals(1, h.getShort(22));
		assertEquals(8000, h.getInt(24));
		// The byte rate is 8000 samples × 2 bytes, which is 16000.
		assertEquals(16000, h.getInt(28));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertEquals(8000, h.getInt(40));
		assertEquals(wav.length, 44 + 8000);
	}

	@Test
	public void reAnalysisTakesAWavAndRefusesOtherData() throws Exception {
		String voice = Base64.encodeToString(wav(1, 440), Base64.NO_WRAP);
		// Text bytes with no WAV header are expected to be refused with 10000, while both
		// recognisers accept the one-second tone.
		String notAudio = Base64.encodeToString("not audio".getBytes(), Base64.NO_WRAP);
		EmotionDetect emotion = EmotionDetect.createRecognizer(activity, init);
		SpeechEmotionDetect speech = SpeechEmotionDetect.createRecognizer(activity, init);
		assertEquals("200", new JSONObject(emotion.reAnalysisVoice(voice)).getString("resultcode"));
		assertEquals("200", new JSONObject(speech.reAnalysisVoice(voice)).getString("resultcode"));
		assertEquals("10000", new JSONObject(emotion.reAnalysisVoice(notAudio)).getString("resultcode"));
	}
}
