/*
 * Turns a Uri into an m_2 that pairs an input stream with a MIME type, or returns null when
 * nothing can be opened. The int a is fixed at construction and picks the branch in a(...). With
 * 0, the code reads a local asset or file and uses b as the AssetManager. With any other value, it
 * builds a request from the full uri string and runs it with b cast to e0_2. Caught I/O exceptions
 * are printed and the method then returns null.
 */
package pc;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import d8.f_2;

import e9.e0_2;
import e9.g0_2;
import e9.l0_2;
import e9.o0_2;

import i9.i_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jc.m_2;

import nc.k_2;

import q9.e_2;

import y6.c_2;

/**
 * Opens a {@link Uri} from the local assets or file system, or over HTTP, depending on the type.
 */
public final class a_2 extends k_2 {

  /**
   * Holds an AssetManager or an e0_2, depending on a. Each branch casts it without checking, so
   * the object passed in must match the localType.
   */
  public final Object b;

  public final int a;

  /**
   * A localType of 0 reads assets (through the AssetManager source, or none) or files; any other
   * value takes the HTTP branch in a(...), with the OkHttp client source.
   */
  public a_2(int localType, Object source) {
    this.a = localType;
    this.b = source;
  }

  @Override
  public final m_2 a(
      Uri uri,
      String uriString) {
    switch (a) {
      // Local asset or file
      case 0: {
        List<String> uriPathSegments = uri.getPathSegments();
        // A uri with no path segments returns null before any stream is opened.
        if (uriPathSegments == null || uriPathSegments.size() == 0) {
          return null;
        }

        String firstSegment = uriPathSegments.get(0);
        // Only paths whose first segment is android_asset are read from assets; every other path
        // is opened as a file.
        boolean isLocalAssetUri = "android_asset".equals(firstSegment);
        String uriFileName = uri.getLastPathSegment();

        InputStream stream = null;

        if (isLocalAssetUri) {
          AssetManager assetManager = ((AssetManager) b);
          if (assetManager == null) {
            return null;
          }
          StringBuilder assetPath = new StringBuilder();
          // Joins the segments from index 1 onward and drops the android_asset prefix, so
          // /android_asset/img/a.png becomes img/a.png.
          for (int i = 1, size = uriPathSegments.size(); i < size; i++) {
            if (i != 1) {
              assetPath.append('/');
            }
            assetPath.append(uriPathSegments.get(i));
          }
          try {
            stream = assetManager.open(assetPath.toString());
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          try {
            stream = new BufferedInputStream(new FileInputStream(new File(uri.getPath())));
          } catch (FileNotFoundException ex) {
            ex.printStackTrace();
          }
        }

        // Reached when opening failed and the exception was only printed.
        if (stream == null) {
          return null;
        }

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The type is guessed from the extension of the last path segment. A missing or unknown
        // extension gives a null mimeType, which is still returned with the stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uriFileName);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        return new m_2(
            stream,
            mimeType
        );
      }
      default:
        // Remote URL, requested with the raw URL string as its tag
        g0_2 requestBuilder = new g0_2();
        requestBuilder.e(uriString);
        if (requestBuilder.e.isEmpty()) {
          requestBuilder.e = new LinkedHashMap<>();
        }
        Map tags = requestBuilder.e;
        // The tag is stored under the Object.class key, so an earlier tag under that key is
        // replaced.
        Object tag = Object.class.cast(uriString);
        f_2.t(tag);
        tags.put(Object.class, tag);
        c_2 request = requestBuilder.b();

        l0_2 response = null;
        try {
          // An IOException here leaves response null, which the next check turns into a null
          // result.
          response = new i_2((e0_2) b, request, false).g();
        } catch (IOException e) {
          e.printStackTrace();
        }

        if (response == null) {
          return null;
        }

        o0_2 responseBody = response.j;
        if (responseBody == null) {
          return null;
        }

        // The stream comes from p().F0(). A null at the response, the body or the stream step
        // gives a null result.
        e_2 inputStream = responseBody.p().F0();
        if (inputStream == null) {
          return null;
        }

        String mimeType = l0_2.d(response, "Content-Type");
        return new m_2(
            inputStream,
            mimeType
        );
    }
  }
}
