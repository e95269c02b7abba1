package com.SynoRo.developers4u.InternetFunctions;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Wraps a single POST request to a fixed HTTPS endpoint, plus helpers that cache downloaded files
 * in the app cache directory and read them back.
 */
public class OnlineDataGeneric {

    private URL url;
    private List<NameValuePair> pairs;

    private HttpURLConnection httpURLConnection;
    private BufferedReader bufferedReader;
    private StringBuilder stringBuilder;
    private OutputStreamWriter osw;

    public OnlineDataGeneric(URI uri, List<NameValuePair> pairs) {
        this.pairs = pairs;
        try {
            // Only the authority and raw path are kept, so any scheme is forced to https and the
            // query and fragment of the URI are dropped. If this throws, url stays null and the
            // first request fails with a NullPointerException.
            this.url = new URL("https://" + uri.getAuthority() + uri.getRawPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public OnlineDataGeneric(URI uri) {
        this.pairs = null;
        try {
            this.url = new URL("https://" + uri.getAuthority() + uri.getRawPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole response body with line breaks removed. A timeout, or any other
     * IOException, reaches the callers as the SocketTimeoutException that they declare.
     */
    private String getDataAsString() throws SocketTimeoutException {
        String dataAsString = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            // Every request is a POST, with or without a body, because output is enabled and the
            // method is set before connecting.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setRequestProperty("Accept-Encoding", "x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");

            // The body is name=value pairs joined by "&", each part URL-encoded as UTF-8, for
            // example a=1&b=x%20y. An empty list sends no body, like a null one.
            if (pairs != null && !pairs.isEmpty()) {
                String rawUrlParameters = "";
                for(int i=0; i < pairs.size(); i++) {
                    rawUrlParameters = rawUrlParameters + URLEncoder.encode(pairs.get(i).getName(), "UTF-8") + "=" + URLEncoder.encode(pairs.get(i).getValue(), "UTF-8") + "&";
                }
                //Remove the trailing "&"
                rawUrlParameters = rawUrlParameters.substring(0, rawUrlParameters.lastIndexOf("&"));

                // Getting the output stream opens the connection, so the body has to be written
                // before connect() and before the response is read.
                osw = new OutputStreamWriter(httpURLConnection.getOutputStream());
                osw.write(rawUrlParameters);
                osw.flush();
                osw.close();
            }

            httpURLConnection.connect();
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            stringBuilder = new StringBuilder();

            String line = "";
            // readLine drops the line terminators, so a multi-line body comes back joined into one
            // line.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            dataAsString = stringBuilder.toString();
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketTimeoutException(e.toString());
        } finally {
            // This runs even when openConnection itself failed, so a null url or connection throws
            // here instead of returning null.
            httpURLConnection.disconnect();
        }
        return dataAsString;
    }

    public int getIntFromOnlineSource() throws SocketTimeoutException {
        int dbInt = 0;
        String dataAsString = getDataAsString();
        try {
            // A non-numeric response makes parseInt throw NumberFormatException, so it gives 0.
            dbInt = Integer.parseInt(dataAsString);
        } catch (NumberFormatException e) {
            // Non-numeric response yields 0
        }
        return dbInt;
    }

    public String getStringFromOnlineSource() throws SocketTimeoutException {
        return getDataAsString();
    }

    /**
     * Falls back to an empty JSONObject when the body is not a valid object.
     */
    public JSONObject getjSonObjectFromOnlineSource() throws SocketTimeoutException {
        JSONObject json = new JSONObject();
        String dataAsString = getDataAsString();
        try {
            json = new JSONObject(dataAsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when the body does not parse as a JSON array.
     */
    public JSONArray getjSONArrayFromOnlineSource() throws SocketTimeoutException {
        JSONArray jsonArray = null;
        String dataAsString = getDataAsString();
        JSONTokener tokener = new JSONTokener(dataAsString);
        try {
            jsonArray = new JSONArray(tokener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * The cache file is named after the last path segment of the URI, so two URLs with the same
     * file name share one cache entry. The parsePageLinks flag is not read.
     */
    public File openAndSaveFileFromInternet(Context context, URI uri, boolean parsePageLinks) {
        URL url = null;
        int i = 1; //used to read the stream
        byte[] data = null;
        String fileLocalPath = Uri.parse(uri.toString()).getLastPathSegment();

        // Return the cached copy if there already is one
        File downloadedFile = new File(context.getCacheDir(), fileLocalPath);
        // A cached file is reused only when it is non-empty. The branch after it can never match,
        // because length() >= 1 is already covered by length() > 0.
        if (downloadedFile.exists() && downloadedFile.length() > 0) { // Already Exists
            return downloadedFile;
        } else if (downloadedFile.exists() && downloadedFile.length() >= 1) {
            return null;
        }
        // File not cached yet, download it
        try {
            url = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            URLConnection connection = url.openConnection();
            connection.connect();
            // The buffer is sized from the Content-Length header, or 8 KB when the server sends
            // none (-1) or 0, so that a read can return -1 at the end.
            int filesize = connection.getContentLength();
            data = new byte[filesize > 0 ? filesize : 8192]; // creation of file size
            // Read the file from the network
            InputStream input = connection.getInputStream();

            // The file is opened in append mode, so an earlier empty file is extended, not
            // replaced. After an IOException the partial file is deleted and null returned.
            FileOutputStream fos = new FileOutputStream(downloadedFile, true);
            //Cache the File from the internet.
            //Read AND Write
            while ((i = input.read(data, 0, data.length)) != -1) {
                fos.write(data, 0, i);
            }
            fos.flush();
            fos.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            downloadedFile.delete();
            return null;
        }
        return downloadedFile;
    }

    /**
     * The buffer is sized to the file length in bytes plus one, which is enough to hold the chars
     * it decodes to and never empty, so a read returns -1 at the end. A missing file gives "".
     */
    public String getStringValueFromFile(File file) {
        char[] array = new char[(int) file.length() + 1];
        FileReader fileReader = null;
        int intLength = -1;
        StringBuilder fileString = new StringBuilder();
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        try {
            while ((intLength = fileReader.read(array, 0, array.length)) != -1) {
                fileString.append(array, 0, intLength);
            }
            return fileString.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public File fileExists(File file) {
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Returns the first cache entry whose full path contains the last path segment of the given
     * file, so partial name matches also count. Returns null when nothing matches.
     */
    public File fileCachedExists(Context context, File file) {
        File[] filePathFiles = new File(context.getCacheDir().toString()).listFiles();
        for (int i = 0; i < filePathFiles.length; i++) {
            if (filePathFiles[i].toString().contains(Uri.parse(file.toString()).getLastPathSegment().toString())) {
                return filePathFiles[i];
            }
        }
        return null;
    }
}
