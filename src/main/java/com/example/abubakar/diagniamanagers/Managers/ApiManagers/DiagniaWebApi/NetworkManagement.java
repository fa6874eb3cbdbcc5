/*
 * Keeps local copies of downloaded network-metadata files. It requests the file list and single
 * files from the web API, stores the list string in SharedPreferences, writes file contents under
 * the app's private files directory and finds them again by name. A name carries its type as the
 * second underscore-separated part. getFileDir maps that part to a subdirectory, so the same name
 * decides where saveFile writes and where getFilePath looks.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes.DiagniaWebApi;
import com.example.abubakar.diagniamanagers.R;
import com.example.abubakar.diagniaresponses.IResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class NetworkManagement extends BaseApiManagement {


    /**
     * Returns the path of the first file, in listFiles order, whose name is file_name, an
     * underscore, then anything containing a dot. Returns an empty string when the directory or a
     * match is missing. For file_name "n_T", the name "n_T_3.bin" matches but "n_T.bin" does not.
     */
    public static String getFilePath(Context context,String file_name){
        String file_dir =  getFileDir(context, file_name);
        File parent_dir = new File(context.getFilesDir().getPath()+"/"+file_dir);
        if (parent_dir.exists()){
            File[] files = parent_dir.listFiles();
            for (int i = 0; i < files.length; i++){
                File file = files[i];
                String pattern = file_name+"_.*\\..*";
                if (file.getName().matches(pattern)){
                    return file.getPath();
                }
            }
        }
        return "";
    }

    public static void saveNetworkFilesList(Context context, String _queries){
        // The list is stored as one string, and a later save replaces the previous one.
        SharedPreferences userObjectStorage = context.getSharedPreferences("NetworkFilesListStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userObjectStorage.edit();
        editor.putString("network_files_list", _queries);
        editor.apply();
    }

    public static String getNetworkFilesList(Context context) {
        SharedPreferences NetworkFilesListStorage = context.getSharedPreferences("NetworkFilesListStorage", Context.MODE_PRIVATE);
        // Returns null when nothing was ever saved, so callers can tell that apart from a saved
        // empty string.
        if (NetworkFilesListStorage.contains("network_files_list")){
            return NetworkFilesListStorage.getString("network_files_list", "");
        }
        return null;
    }

    public static void downloadNetworkFilesList(Context context, String baseUrl, final String message, final String access_token, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseUrl, "/api/NetworkMeta/GetDownloadFileList");
        int reqType = Request.Method.POST;
        // No form fields are sent; only the path and the access token identify the request.
        createApiCall(context, reqType, url, message,  null, null, access_token, _responseHandler);
    }

    public static void downloadFile(Context context, String baseUrl, final String file_name, final String message, final String access_token, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseUrl, "/api/NetworkMeta/GetDownloadFile");
        Map<String, String> params = new HashMap<String, String>();
        params.put("FileName", file_name);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * Returns true only when it has written a new file. An empty or null string, a name of unknown
     * type, or a file that already exists leaves the disk unchanged and returns false, so an
     * existing version is never overwritten.
     */
    public static boolean saveFile(Context context, String _filename_with_version, String archive_hex_string) throws Exception {
        try {
            if (archive_hex_string != null && !archive_hex_string.isEmpty()) {
                String file_dir =  getFileDir(context, _filename_with_version);
                if (file_dir != null){
                    File fileDir = new File(context.getFilesDir(), file_dir);
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    File externalFile = new File(fileDir, _filename_with_version);
                    if (!externalFile.exists()) {
                        try (FileOutputStream fileOutput = new FileOutputStream(externalFile)) {
                            // The string's characters are written as bytes in the platform default
                            // charset; no hex decoding happens here.
                            fileOutput.write(archive_hex_string.getBytes());
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Splits on underscores and compares the second part with three string resources, so for
     * "model_T_2.dat" the part checked is "T". A name without an underscore throws
     * ArrayIndexOutOfBoundsException, and an unmatched type gives null.
     */
    private static String getFileDir(Context context, String _filename_with_version){
        String[] file_split = _filename_with_version.split("_");
        String file_type = file_split[1];
        String file_dir = null;
        if (file_type.equals(context.getString(R.string.network_file_type))){
            file_dir = context.getString(R.string.networks_dir);
        }else if (file_type.equals(context.getString(R.string.questions_file_type))){
            file_dir = context.getString(R.string.questions_dir);
        }else if (file_type.equals(context.getString(R.string.comparisions_file_type))){
            file_dir = context.getString(R.string.comparisons_dir);
        }
        return file_dir;
    }
}
