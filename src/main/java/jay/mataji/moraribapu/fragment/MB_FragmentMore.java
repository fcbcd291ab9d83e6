/*
 * Shows a one-column list filled by a single POST request for up to 100 records of subcategory 38,
 * and opens an item's description as a link when it is tapped. On Android M and later,
 * onCreateView first checks three permissions. It either fetches at once or requests them, and
 * onRequestPermissionsResult then fetches once all three are granted. The response fills three
 * parallel lists, after which a new MoreItemAdapter is built over the image paths and categories.
 * openUrl later uses the same position to read from the descriptions list, and the request URL and
 * key come from native methods in native-lib.
 */
package jay.mataji.moraribapu.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jay.mataji.moraribapu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MoreItemAdapter;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import androidx.core.content.ContextCompat;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MB_FragmentMore extends Fragment implements MoreItemAdapter.OnItemClickListener {
    //RecyclerView
    public RecyclerView recyclerView;
    //Adapter
    public RecyclerView.Adapter adapter;
    //List of Items
    public List<String> descriptions;
    /**
     * descriptions, imagePaths and categories are filled in the same loop step, so one index
     * refers to one record across all three; the adapter shows the last two and openUrl reads the
     * first.
     */
    public List<String> imagePaths;
    public List<String> categories;


    /**
     * Shows a two-button dialog: OK runs okListener, and Cancel has no listener, so it only closes
     * the dialog.
     */
    public final void showMessage(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Checks the three permissions in order and returns false at the first one not granted, so
     * true means all three are granted.
     */
    public final boolean hasPermissions() {
        int res = 0;
        String[] permissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE};
        for (String perms : permissions) {
            res = ContextCompat.checkSelfPermission(getActivity(), perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike MB_FragmentGuj, it always asks for page 1 with limit 100 and subcategory 38, so every
     * call requests the same set; records are appended to the lists, not replaced.
     */
    public final void fetchItems() {
        JSONObject j = new JSONObject();
        String key = stringFrommap();
        try {
            j.put("key", key);
            j.put("page", 1);
            j.put("limit", 100);
            j.put("subcat_id", 38);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = j.toString();
        StringRequest stringRequest = new StringRequest(1, stringFromurl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer that comes after the screen has gone is dropped.
                if (getActivity() == null) {
                    return;
                }

                Log.e("calljson", "calljson");

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String data = jsonObj.getString("data");
                    // getString throws when data or status is missing, which jumps to the catch
                    // with nothing added.
                    String status = jsonObj.getString("status");

                    // Status is compared as a string, so only a status whose string form is
                    // exactly "1" fills the lists; any other value leaves them as they were.
                    if (status.equals("1")){

                        JSONArray dataArray = new JSONArray(data.toString());

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object1 = new JSONObject(dataArray.get(i).toString());

                            int id = object1.getInt("id");
                            String category = object1.getString("category");
                            String image_url = object1.getString("image_path");
                            String description = object1.getString("description");

                            descriptions.add(description);
                            imagePaths.add(image_url);
                            categories.add(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Built after every response that reaches this point, even when status was not 1
                // or parsing failed, so the list shows whatever the three lists then hold.
                adapter = new MoreItemAdapter(getActivity(), imagePaths, categories, MB_FragmentMore.this);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // Volley.newRequestQueue makes a new queue on each call, and it is built from
        // getActivity(), so the fragment has to be attached when this runs.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.more_grid_layout, container, false);
        //Adding RecyclerView
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // tell recyclerview that incoming size is fixed, so it can work efficiently
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives each item a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        // Set the gridlayoutmanager to the recyclerview
        recyclerView.setLayoutManager(gridLayoutManager);
        imagePaths = new ArrayList<>();
        descriptions = new ArrayList<>();
        categories = new ArrayList<>();
        // Runtime permission checks apply only from Android M; older versions fetch at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions()) {
                // onRequestPermissionsResult matches on request code 101.
                requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}, 101);
            } else {
                fetchItems();
            }
        } else {
            fetchItems();
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    boolean internet = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Results are read in the order the permissions were requested: internet,
                    // network state, phone state.
                    boolean network_state = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean read_phone_state = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    // Fetching happens only when all three were granted.
                    if (internet && network_state && read_phone_state) {
                        fetchItems();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale check is made for WRITE_EXTERNAL_STORAGE; when it
                            // returns true the dialog is shown and its OK requests the three
                            // permissions again with code 101, otherwise nothing further happens.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessage("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE}, 101);
                                        }
                                    }
                                });
                                return;
                            }
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void openUrl(int position) {
        try{

            // Guards only the empty case; position is used directly as an index into descriptions,
            // which lines up with the adapter because the lists fill together.
            if (descriptions == null || descriptions.size() == 0){
                return;
            }
            Log.e("namelistdataget",descriptions.get(position));
            // The description text is parsed as a URI and handed to any app that can view it; when
            // none can, ActivityNotFoundException goes to the catch and its message is shown as a
            // toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(descriptions.get(position))));
        }catch (ActivityNotFoundException ex){
            Toast.makeText(getActivity(), ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Native method whose result fetchItems sends as the key field.
     */
    public native String stringFrommap();

    /**
     * Native method whose result fetchItems uses as the request URL.
     */
    public native String stringFromurl();

    static {
        // Loads native-lib when the class is initialised, before stringFrommap or stringFromurl
        // can be called.
        System.loadLibrary("native-lib");
    }
}
