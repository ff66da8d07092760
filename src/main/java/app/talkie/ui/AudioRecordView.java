/*
 * Records a mix of live audio channels into a WAV file. startRecording opens the destination and
 * keeps its stream: a MediaStore audio entry on Android 10 and later, or a file under the public
 * DCIM folder on older releases. run then loops on its own thread while recording is true. Once
 * per elapsed second it drains every channel's queued frames, averages overlapping frames into
 * pcmBuffer and shows the second count through renderer, which onDraw repaints on every frame.
 * When recording turns false, run writes a 44-byte WAV header plus the buffered PCM and closes the
 * stream; channels, pcmBuffer and startTime must already be set, as this class never assigns them.
 */
package app.talkie.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.audio.NibbleReader;
import app.audio.stream.AudioChannel;
import com.game.core.GameBean;
import com.game.window.TalkieService;
import util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class AudioRecordView extends View
        implements Runnable
{
  public final TalkieService service;
  public final GameBean game;
  public final int bufferSize;

  /**
   * Content URI of the entry created by startRecording; run copies it into game.uri when the file
   * is written.
   */
  public Uri outputUri;
  public OutputStream outputStream;
  /**
   * A press on the view forwards message 10 to the service handler only while this is 1.
   */
  public int recordState;
  public final CharIconPainter renderer;

  /**
   * Keyed map of AudioChannel; run empties each channel's frames map once per second and mixes
   * what it took.
   */
  public ConcurrentSkipListMap channels;
  /**
   * Volatile because another thread clears it to end the loop in run, which then writes out the
   * file.
   */
  public volatile boolean recording;
  /**
   * Holds the whole recording in memory, because the WAV header needs the final size; nothing
   * reaches outputStream before recording ends.
   */
  public ByteArrayOutputStream pcmBuffer;
  public long startTime;
  /**
   * The last whole second that run mixed; the loop keeps spinning until the elapsed second differs
   * from it.
   */
  public int lastSecond;

  public AudioRecordView(Context context, GameBean game, TalkieService service)
  {
    super(context);

    this.game = game;
    this.service = service;
    this.renderer = new CharIconPainter(game);
    this.bufferSize = getNullBites();
  }

  public static String getRecordPath(String fileName)
  {
    String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Talkie/";
    String filePath = dirPath + fileName;
    File directory = new File(dirPath);
    if (!directory.exists()) directory.mkdirs();
    return filePath;
  }

  private String getFileName()
  {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int millis = calendar.get(Calendar.MILLISECOND);
    // Fields are zero-padded, so month 1 day 12 and month 11 day 2 give different names.
    return String.format(Locale.US, "talkie_%d%02d%02d_%02d%02d%03d.wav", year, month, day, hour, minute, millis);
  }

  /**
   * Number of zero bytes written for a second in which no channel delivered a frame.
   */
  private int getNullBites()
  {
    return 176400;
  }

  public final Uri insertAudioUri(String fileName)
  {
    // Files the entry under Music/Talkie/ through relative_path, a column MediaStore supports from
    // Android 10, the only case in which startRecording calls this.
    String relativePath = StringUtil.concat(new StringBuilder().append(Environment.DIRECTORY_MUSIC), File.separator, "Talkie/");
    ContentValues cv = new ContentValues();
    cv.put("_display_name", fileName);
    cv.put("mime_type", "audio/x-wav");
    cv.put("relative_path", relativePath);
    Uri collection;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      collection = MediaStore.Audio.Media.getContentUri("external_primary");
    else
      collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    return game.getContentResolver().insert(collection, cv);
  }

  /**
   * For releases before Android 10: registers an already chosen file path through the _data
   * column, so the recording appears in the audio collection.
   */
  public final Uri insertLegacyUri(String fileName, String filePath)
  {
    ContentValues cv = new ContentValues();
    cv.put("_display_name", fileName);
    cv.put("mime_type", "audio/x-wav");
    cv.put("_data", filePath);
    return game.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
  }

  /**
   * Returns true once outputStream is open. On a SecurityException or IOException it logs, sends
   * message 16 to the game's main handler and returns false. If the stream failed to open,
   * outputUri may still hold the inserted row.
   */
  public final boolean startRecording()
  {
    try {
      String fileName = getFileName();
      OutputStream out = null;
      outputUri = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
        outputUri = insertAudioUri(fileName);
        out = game.getContentResolver().openOutputStream(outputUri, "w");
      } else {
        String filePath = getRecordPath(fileName);
        outputUri = insertLegacyUri(fileName, filePath);
        out = new FileOutputStream(filePath);
      }
      outputStream = out;
      return true;
    } catch (SecurityException e) {
      Log.v("TEST", "RecordView Security e:" + e.toString());
      game.mainHandler.sendEmptyMessage(16);
    } catch (IOException e) {
      Log.v("TEST", "RecordView IOException e:" + e.toString());
      game.mainHandler.sendEmptyMessage(16);
    }
    return false;
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    renderer.draw(canvas);
    // Requesting a redraw on every frame keeps the elapsed-seconds text that run writes up to date
    // on screen.
    invalidate();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    event.getX();
    event.getY();
    if ((recordState == 1) &&
            (event.getAction() == MotionEvent.ACTION_DOWN))
      service.handler.sendEmptyMessage(10);
    return super.onTouchEvent(event);
  }

  @Override
  public final void run() {
    while (recording) {
      long currentTime = System.currentTimeMillis();
      // Whole seconds since startTime; for example, 2500 ms elapsed gives 2.
      int elapsedSecond = (int)(currentTime - startTime) / 1000;

      int channelCount;
      // This block runs once per new second; between seconds the loop only re-reads the clock.
      if (elapsedSecond != lastSecond)
      {
        channelCount = channels.size();
        byte[][][] channelData = new byte[channelCount][][];
        int maxFrames = 0;
        int channelIndex = 0; AudioChannel channel;
        for (Iterator iterator = channels.values().iterator(); iterator.hasNext(); 
                ++channelIndex)
        {
          channel = (AudioChannel)iterator.next();
          int frameCount = channel.frames.size();
          channelData[channelIndex] = new byte[frameCount][];
          int f = 0;
          // Takes the frames in ascending key order and removes each one, so the next second
          // starts with only frames queued after this point.
          while (f < frameCount) {
            Integer key = (Integer)channel.frames.firstKey();
            channelData[channelIndex][f] = ((byte[])channel.frames.get(key));
            channel.frames.remove(key);
            ++f;
          }

          // maxFrames ends as the largest frame count of any channel; counts of 3, 5 and 0 give 5
          // mixed frames.
          if (frameCount <= maxFrames) continue;
          maxFrames = frameCount;
        }
        // When no channel delivered anything, one block of bufferSize zero bytes keeps the
        // timeline moving.
        if (maxFrames == 0) {
          byte[] nullFrame = new byte[bufferSize];
          try {
            pcmBuffer.write(nullFrame);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          int frameIndex = 0;
          while (frameIndex < maxFrames)
          {
            Vector<byte[]> framesToMix = new Vector();
            int sourceIndex = 0;
            // Channels with fewer frames drop out of later mixes. With counts 3 and 5, frames 3
            // and 4 come from the second channel alone.
            while (sourceIndex < channelCount) {
              if ((channelData[sourceIndex] != null) && 
                      (frameIndex < channelData[sourceIndex].length)) {
                framesToMix.add(channelData[sourceIndex][frameIndex]);
              }
              ++sourceIndex;
            }
            byte[] firstFrame = framesToMix.firstElement();
            int numChannels = framesToMix.size();
            // A single source is written unchanged; averaging happens only when two or more frames
            // overlap.
            if (numChannels != 1) {
              // The sample count comes from the first frame and is applied to every source.
              int sampleCount = firstFrame.length / 2;

              short[][] channelSamples = (short[][])Array.newInstance(Short.TYPE, new int[] { numChannels, sampleCount });
              int ch = 0;
              while (ch < numChannels) {
                int s = 0;
                while (s < sampleCount) {
                  // Decodes a little-endian 16-bit sample: bytes 0x0C, 0xFE make 0xFE0C, which the
                  // short cast turns into -500.
                  channelSamples[ch][s] = 
                          (short) (((framesToMix.get(ch)[(s * 2 + 1)] & 0xFF) << 8 | framesToMix.get(ch)[(s * 2)] & 0xFF));
                  ++s;
                }
                ++ch;
              }
              short[] mixedSamples = new short[sampleCount];
              int s = 0;
              while (s < sampleCount) {
                int sum = 0;
                int ch2 = 0;
                while (ch2 < numChannels) {
                  sum += channelSamples[ch2][s];
                  ++ch2;
                }
                // Plain average that truncates toward zero: 1000 and -2000 sum to -1000 and mix to
                // -500. An average of shorts always fits in a short.
                mixedSamples[s] = (short)(sum / numChannels);
                ++s;
              }
              s = 0;
              while (s < sampleCount) {
                // The mix overwrites the first source's array, so -500 becomes 0x0C then 0xFE;
                // that array is what gets buffered.
                firstFrame[(s * 2)] = (byte) (mixedSamples[s] & 0xFF);
                firstFrame[(s * 2 + 1)] = (byte) ((mixedSamples[s] & 0xFF00) >> 8);
                ++s;
              }
            }
            try {
              pcmBuffer.write(firstFrame);
            } catch (IOException e) {
              e.printStackTrace();
            }

            ++frameIndex;
          }
        }
        lastSecond = elapsedSecond;
        renderer.text = (""+elapsedSecond);
      }
    }

    try
    {
      // Reached after recording turns false; nothing is written when pcmBuffer was never set.
      if (pcmBuffer != null) {
        game.uri = outputUri;

        NibbleReader audio = game.audio;
        long dataSize = pcmBuffer.size();
        // The RIFF size leaves out the 8-byte tag and size field, giving 36 plus the data. 100000
        // data bytes give 100036, stored as C4 86 01 00.
        long totalSize = 36 + dataSize;
        int sampleRate = audio.sampleRate;
        int channels = audio.channelCount;
        // 16-bit PCM: two bytes per sample and channel.
        long byteRate = sampleRate * channels * 2;

        // The header holds the RIFF and WAVE tags, a 16-byte fmt chunk, then the data chunk. Every
        // multi-byte field is little-endian, and the format values come from game.audio.
        byte[] header = new byte[44];
        header[0] = 82; // 'R'
        header[1] = 73; // 'I'
        header[2] = 70; // 'F'
        header[3] = 70; // 'F'
        header[4] = (byte)(totalSize & 0xFF);
        header[5] = (byte)(totalSize >> 8 & 0xFF);
        header[6] = (byte)(totalSize >> 16 & 0xFF);
        header[7] = (byte)(totalSize >> 24 & 0xFF);
        header[8] = 87; // 'W'
        header[9] = 65; // 'A'
        header[10] = 86; // 'V'
        header[11] = 69; // 'E'
        header[12] = 102; // 'f'
        header[13] = 109; // 'm'
        header[14] = 116; // 't'
        header[15] = 32; // ' '
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // PCM
        header[21] = 0;
        header[22] = (byte)channels;
        header[23] = 0;
        header[24] = (byte)(sampleRate & 0xFF);
        header[25] = (byte)(sampleRate >> 8 & 0xFF);
        header[26] = (byte)(sampleRate >> 16 & 0xFF);
        header[27] = (byte)(sampleRate >> 24 & 0xFF);
        // For example, 16000 Hz with 1 channel gives 32000 bytes per second.
        header[28] = (byte)(byteRate & 0xFF);
        header[29] = (byte)(byteRate >> 8 & 0xFF);
        header[30] = (byte)(byteRate >> 16 & 0xFF);
        header[31] = (byte)(byteRate >> 24 & 0xFF);
        // Block align is bytes per sample frame across all channels: 2 for mono, 4 for stereo.
        header[32] = (byte)(channels * 16 / 8);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 100; // 'd'
        header[37] = 97; // 'a'
        header[38] = 116; // 't'
        header[39] = 97; // 'a'
        header[40] = (byte)(dataSize & 0xFF);
        header[41] = (byte)(dataSize >> 8 & 0xFF);
        header[42] = (byte)(dataSize >> 16 & 0xFF);
        header[43] = (byte)(dataSize >> 24 & 0xFF);

        // The header goes first, then the samples; the file is complete only after the close.
        outputStream.write(header, 0, header.length);
        outputStream.write(pcmBuffer.toByteArray());
        outputStream.close();
        pcmBuffer.close();
      }
    }
    catch (IOException e) {
      // A write failure is only logged; the entry keeps whatever was already written.
      Log.v("TEST", "RecordView saveWave e:" + e);
      e.printStackTrace();
    }
  }
}
