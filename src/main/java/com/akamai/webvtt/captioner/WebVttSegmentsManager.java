/*
 * Downloads a subtitles playlist, or one `.vtt` file, on a background thread and keeps the parsed
 * WebVTT cues in a shared list that the player queries by playback time. The worker parses the
 * playlist into segments and fetches each segment not yet processed. It decrypts segments that
 * carry key info, parses them, and appends their cues under `mLock`. For live playlists it
 * refetches about every five seconds, drops cues of segments that left the playlist, and computes
 * a DVR start timestamp once. Callers construct the manager, call `start()`, poll `getTrackCues`
 * and `getStartOffset`, then call `stop()`, which joins the worker.
 */
package com.akamai.webvtt.captioner;

import android.text.format.Time;
import android.util.Log;

import com.akamai.webvtt.parser.WebVttParser;
import com.akamai.webvtt.parser.WebVttTimestamp;
import com.akamai.webvtt.parser.WebVttTimings;
import com.akamai.webvtt.parser.WebVttTrackCue;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebVttSegmentsManager {
	private final String TAG = "Captions - WebVttSegmentsManager";
	private String mSegmentsPlaylistUrl;
	private ArrayList<SubtitlesSegment> mSegments;
	private ArrayList<SubtitlesSegment> mPreviousSegments;
	private ArrayList<WebVttTrackCue> mCues;
	/**
	 * Used only as a set of cue identifiers (values are always ""); entries are never removed,
	 * even when their cues are pruned.
	 */
	private Map<String, String>mCuesHash;
	private final Lock mLock;
	private boolean mIsLive = false;
	private String mPlaylist = null;

	/**
	 * Holds URLs of segments parsed successfully; failed downloads, decryptions or parses are not
	 * added, so they are retried on the next reload.
	 */
	private Set<String>mProcessedUrls = new HashSet<String>();
	/**
	 * Volatile because the worker writes it and `getStartOffset` reads it from another thread;
	 * null until the first live computation.
	 */
	private volatile WebVttTimestamp mDvrStartTimestamp = null;
	private Date mDSTdate = new Date();

	private PlaylistProcessorThread mProcessorThread;
	/**
	 * Polled by the worker between each step, so `stop()` takes effect after the current download
	 * finishes.
	 */
	private volatile boolean mStop = false;
	
	private Hashtable<String, String> mCookies;

	public WebVttSegmentsManager(String playlistUrl, Hashtable<String, String> cookies) {
		mSegmentsPlaylistUrl = playlistUrl;
		mCues = new ArrayList<WebVttTrackCue>(); // we have to guarantee, that this
												// list is modified and
												// copied in atomic way
		mCuesHash = new HashMap<String, String>(); 
		mLock = new ReentrantLock(); 
		mCookies = cookies;
	}

	/**
	 * Creates the worker only once; later calls, including calls after `stop()`, do nothing
	 * because `mProcessorThread` stays set.
	 */
	public void start() {
		if (mProcessorThread == null) {
			mProcessorThread = new PlaylistProcessorThread();
			mProcessorThread.start();
		}
	}

	/**
	 * Blocks until the worker exits; an interrupt while joining is ignored, and nothing happens if
	 * the thread never started or already ended.
	 */
	public void stop() {
		if (mProcessorThread != null && mProcessorThread.isAlive()) {
			Log.d(TAG, "Stopping processor thread");
			mStop = true;
			try { mProcessorThread.join();} catch (InterruptedException e) {}
		}
	}

	/**
	 * Scans every cue under the lock, with the start inclusive and the end exclusive: a 1000–3000
	 * ms cue matches at 1000 and 2999 but not at 3000. The returned list is new, but the cue
	 * objects are shared.
	 */
	public ArrayList<WebVttTrackCue> getTrackCues(long msec) {
		ArrayList<WebVttTrackCue>trackCues = new ArrayList<WebVttTrackCue>();
		try {
			mLock.lock();
			Iterator<WebVttTrackCue>iter = mCues.iterator();
			while (iter.hasNext()) {
				WebVttTrackCue cue = iter.next();
				WebVttTimings timings = cue.getCueTimings();
				if (timings.getStartTime().getMilliseconds() <= msec && timings.getEndTime().getMilliseconds() > msec) {
					trackCues.add(cue);
				}
			}
			
			return trackCues;
		}
		finally {
			mLock.unlock();
		}

	}

	/**
	 * Adds the wall-clock time elapsed since `mDSTdate` to the DVR timestamp: with a timestamp of
	 * 60000 ms read 2000 ms later, it returns 62000.
	 */
	public long getStartOffset() {
		if (mIsLive) {
			if (mDvrStartTimestamp != null) {
				return mDvrStartTimestamp.getMilliseconds()
						+ (new Date().getTime() - mDSTdate.getTime());
			} else {
				return 0;
			}
		}
		else {
			return 0;
		}
	}

	private class PlaylistProcessorThread extends Thread {
		/**
		 * Earliest time for the next playlist fetch; null before the first fetch, so the first
		 * pass fetches at once.
		 */
		private Time mReloadTime = null;
		private int mUnchangedCount = 0;
		private int mLastSegmentDuration = 0;
		
		@Override
		public void run() {
			try {
				try {
					URL url = new URL(mSegmentsPlaylistUrl);
					// A path ending in `.vtt` becomes a single segment processed once; `mIsLive`
					// stays false and the thread ends. A malformed URL falls through to playlist
					// mode.
					if (url.getFile().endsWith(".vtt")) {
						// Work with VTT directly
						Log.d(TAG, "Working in VTT direct access mode");
						mSegments = new ArrayList<SubtitlesSegment>();
						SubtitlesSegment ss = new SubtitlesSegment();
						ss.setUrl(mSegmentsPlaylistUrl);
						mSegments.add(ss);
						processSubtitlesSegments();
						// We are done
						return;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}


				while (!mStop && !mStop) {

					if (mReloadTime != null) {
						Time now = new Time();
						now.setToNow();
						// Sleeps in 200 ms steps rather than the whole wait, so `mStop` is checked
						// often.
						if (Time.compare(now, mReloadTime) < 0) {
							sleep(200);
							continue;
						}

					}

					if (mStop) {
						break;
					}

					// A failed load or an empty playlist ends the worker with no retry.
					if (!parseSegmentVariantList()) {
						// the playlist is corrupted
						Log.e(TAG, "Failed to parse segment's variant list");
						break;
					}

					if (mIsLive == false) {
						// it is not live playlist
						break;
					}

				}
			} catch (InterruptedException e) {
				return;
			}
		}

		/**
		 * Fetches and parses the playlist, schedules the next reload, processes new segments, sets
		 * the DVR timestamp once, and prunes cues of segments that vanished; it returns false on
		 * failure or stop.
		 */
		private boolean parseSegmentVariantList() {
			boolean retVal = true;
			HttpDownloader wd = new HttpDownloader();
			wd.setCookies(mCookies);
			byte[] data = wd.loadFile(mSegmentsPlaylistUrl, false);

			if (data == null) {
				Log.e(TAG, "Failed to load " + mSegmentsPlaylistUrl);
				return false;
			}

			if (mStop) {
				return false;
			}

			String fileContent = new String(data);

			if (mReloadTime == null) {
				mReloadTime = new Time();
			}

			mReloadTime.setToNow();
			// The reload is set 5000 ms after the download, before parsing, so processing time
			// counts toward the wait.
			mReloadTime.set(mReloadTime.toMillis(false) + 5000);

			// Kept so that segments missing from the new list can be found and their cues pruned.
			mPreviousSegments = mSegments;

			if (mStop) {
				return false;
			}

			PlaylistParser plParser = new PlaylistParser();
			mSegments = plParser.parseSubtitlesPlaylist(mSegmentsPlaylistUrl, fileContent, mCookies);

			if (mSegments.size() == 0) {
				// the playlist is corrupted
				Log.e(TAG, "Invalid playlist " + mSegmentsPlaylistUrl);
				return false;
			}

			// An incomplete playlist is treated as live and will be refetched.
			mIsLive = !plParser.isComplete();

			if (mStop) {
				return false;
			}

			processSubtitlesSegments();

			if (mStop) {
				return false;
			}

			// Computed once, only when at least one cue exists.
			if (mIsLive && mDvrStartTimestamp == null
					&& mCues.size() > 0) {
					Log.d(TAG,"Calculating the initial DVR start offset");
					long offset = 0;
					// sum the durations of the trailing segments without cues
					for (int i = mSegments.size() - 1; i >= 0; i--) {
						if (mSegments.get(i).isEmpty()) {
							// Durations are in seconds and are converted to ms.
							offset += mSegments.get(i).getDuration() * 1000.0;
						}
						else {
							break;
						}
					}
					// The date is set first, so a reader that sees the new timestamp sees its date.
					mDSTdate = new Date();
					// Example: two trailing empty 6 s segments give an offset of 12000; a last cue
					// ending at 100000 then gives 100000 - 45000 - 12000 = 43000.
					mDvrStartTimestamp = new WebVttTimestamp(
							mCues.get(mCues.size() - 1).getCueTimings().getEndTime().getMilliseconds() - 45000 - offset);
					Log.d(TAG,"Initial DVR start offset: "
							+ String.valueOf(mDvrStartTimestamp));
				} 


			if (mStop) {
				return false;
			}

			// Each old URL absent from the new list has its cues removed under the lock and is
			// forgotten, so it would be fetched again if it reappears.
			if (mPreviousSegments != null) {
				// update cues
				for (int i = 0; i < mPreviousSegments.size(); i++) {
					String url = mPreviousSegments.get(i).getUrl();
					boolean found = false;
					for (SubtitlesSegment ss : mSegments) {
						if (ss.getUrl().equals(url)) {
							found = true;
							break;
						}
					}

					if (!found) {
						try {
							mLock.lock();
							Iterator<WebVttTrackCue>iter = mCues.iterator();
							while (iter.hasNext()) {
								WebVttTrackCue cue = iter.next();
								if (cue.getSegmentUrl().equals(url)) {
									iter.remove();
								}
							}
						}
						finally {
							mLock.unlock();
						}

						mProcessedUrls.remove(url);
					}
				}
			}

			mUnchangedCount = 0;
			return retVal;
		}



		/**
		 * Runs on the worker thread; only appends to `mCues` take the lock, since readers only
		 * iterate that list.
		 */
		private void processSubtitlesSegments() {
			for (int i = 0; i < mSegments.size(); i++) {
				if (mStop)
					break;
				if (!mProcessedUrls.contains(mSegments.get(i).getUrl())) {
					if (mStop)
						break;
					HttpDownloader wd = new HttpDownloader();
					wd.setCookies(mCookies);
					byte[] data = wd.loadFile(mSegments.get(i).getUrl(), false);
					if (mStop)
						break;
					if (data == null) {
						Log.e(TAG, "Failed to load segment data");
					} else {
						if (mSegments.get(i).getKeyInfo() != null) {
							// Encrypted WebVTT 
							data = decryptSegment(mSegments.get(i), data);
							if (data == null) {
								Log.e(TAG, "Failed to decrypt segment data");
								// Skips the segment without marking it processed, so the next
								// reload retries it.
								continue;
							}

						}
						if (mStop)
							break;
						WebVttParser wp = new WebVttParser();
						if (!wp.parseWebVttFile(mSegments.get(i).getUrl(), data)) {
							Log.e(TAG, "Failed to parse WEBVTT segment data");
						} else {
							if (mStop)
								break;
							ArrayList<WebVttTrackCue> cues = wp.getCues();
							if (cues.size() > 0) {
								// A segment is marked non-empty only if it yields cues; a
								// successfully parsed segment with no cues is still recorded as
								// processed below.
								mSegments.get(i).setIsEmpty(false);
								try {
									mLock.lock();
									for (int j = 0; j < cues.size(); j++) {
										WebVttTrackCue c = cues.get(j);
										// Cues with an identifier are added once across all
										// segments; cues without one are appended each time their
										// segment is parsed.
										if (c.getUniqueIdentifier() != null) {
											if (!mCuesHash.containsKey(c.getUniqueIdentifier())) { 
												mCuesHash.put(c.getUniqueIdentifier(), "");
												mCues.add(c);
											}
										} else {
											mCues.add(c);
										}
									}
								}
								finally {
									mLock.unlock();
								}
							}
							mProcessedUrls.add(mSegments.get(i).getUrl());
						}
					}
				}
			}
		}


	}

	/**
	 * Decrypts with AES-CBC and PKCS7 padding using the segment's key bytes; any listed crypto
	 * exception is logged and null is returned.
	 */
	private byte[] decryptSegment(SubtitlesSegment segment, byte[] segmentData) {
		byte[] result = null;
		KeyInfo keyInfo = segment.getKeyInfo();

		Log.d(TAG, "Encrypted segment size: " + segmentData.length);
		Log.d(TAG, "Key info size: " + keyInfo.getKeyData().length);

		byte[] iv = keyInfo.getIV();
		// Without an explicit IV, the media sequence number is written big-endian into the last
		// four bytes of a zeroed 16-byte IV: sequence 258 gives `iv[14]=1`, `iv[15]=2`.
		if (iv == null) {
			iv = new byte[16];
			int seqNum = segment.getMediaSequence();
			iv[12] = (byte) (seqNum >>> 24);
			iv[13] = (byte) (seqNum >>> 16);
			iv[14] = (byte) (seqNum >>> 8);
			iv[15] = (byte) seqNum;
		}

		javax.crypto.Cipher cipher;
		try {
			cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7PADDING");
			SecretKey key = new SecretKeySpec(keyInfo.getKeyData(), "AES");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key,
					new IvParameterSpec(iv));
			result = cipher.doFinal(segmentData);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} catch (InvalidKeyException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} catch (BadPaddingException e) {
			Log.e(TAG, e.getLocalizedMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}

		return result;
	}

}
