/*
 * Shows a two-column image grid filled page by page from a POST endpoint whose address and key
 * come from native methods. onCreateView resets the shared page counter to 1 and fetches the first
 * page. After that, a pull on the refresh layout or a scroll that reaches the last item calls
 * fetchPosts again through refreshPage. Each response appends its records' ids and image paths to
 * two parallel lists and to the adapter, advances the static pageNumber and clears canLoadMore so
 * the next scroll to the end may fetch. Tapping an image starts the main activity with the
 * position, the current page and the collected paths.
 */
package jay.mataji.moraribapu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jay.mataji.moraribapu.MB_MainActivity;
import jay.mataji.moraribapu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageGridAdapter;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.android.volley.VolleyError;

public class MB_FragmentGuj extends Fragment implements ImageGridAdapter.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    public RecyclerView recyclerView;

    public ImageGridAdapter adapter;
    /**
     * Parallel to imageIds: index i of both lists comes from the same record, since each response
     * appends to both in the same loop step. openItem passes this whole list to the main activity.
     */
    public List<String> imagePaths;
    public List<Integer> imageIds;


    /**
     * Static, so shared by every instance of this fragment. False means no request is pending. The
     * scroll listener sets it true before fetching, and a response or an error sets it false again.
     */
    public static boolean canLoadMore = true;
    /**
     * Static like canLoadMore, so every instance shares it. onCreateView sets it to 1 and each
     * parsed response adds one, e.g. the first response moves it from 1 to 2, so the next request
     * asks for page 2.
     */
    public static int pageNumber;


    public SwipyRefreshLayout swipeRefreshLayout;


    /**
     * Builds a JSON body with the native key, the current page, a limit of 10 and subcategory 2,
     * and queues a POST (Volley method 1) to the native URL. The listeners below append the
     * results and reset canLoadMore and the spinner.
     */
    public final void fetchPosts() {
        JSONObject j = new JSONObject();
        String key = stringFromMap();
        try {
            j.put("key", key);
            j.put("page", pageNumber);
            j.put("limit", 10);
            j.put("subcat_id", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured as final so the anonymous request's getBody can read it; a JSONException from
        // put is only printed, and whatever fields were set are still sent.
        final String requestBody = j.toString();

        StringRequest stringRequest = new StringRequest(1, stringFromUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("calljson", "calljson");

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws JSONException when the response has no data key, which
                    // jumps to the catch and leaves the lists and the page counter unchanged.
                    String data2 = jsonObj.getString("data");
                    if (data2 != null) {
                        pageNumber++;

                        JSONArray dataArray = new JSONArray(data2.toString());

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object1 = new JSONObject(dataArray.get(i).toString());

                            // getInt and getString throw when a key is missing, ending the loop;
                            // records added before that one stay in the lists.
                            int id = object1.getInt("id");
                            String category = object1.getString("category");
                            String image_url = object1.getString("image_path");
                            String description = object1.getString("description");

                            imageIds.add(id);
                            imagePaths.add(image_url);
                            adapter.addImage(image_url);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Runs after success and after a parse failure alike, so the spinner stops and
                // canLoadMore returns to false either way, letting the next scroll to the end
                // fetch again.
                adapter.notifyDataSetChanged();
                canLoadMore = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the pending flag just as a response does, so the same page can be asked
                // for on the next scroll to the end; pageNumber is not advanced here.
                canLoadMore = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the JSON built above encoded as UTF-8, matching the charset
                    // declared in getBodyContentType.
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

    /**
     * Static entry point used by both the refresh listener and the scroll listener; it just runs
     * fetchPosts on the given fragment.
     */
    public static void refreshPage(MB_FragmentGuj guj) {
            guj.fetchPosts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.grid_layout, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        // Starts the spinner before the first fetch further down; the response or error listener
        // turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    refreshPage(MB_FragmentGuj.this);
            }
        });

        imagePaths = new ArrayList<>();
        imageIds = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler_view_hindi);
        adapter = new ImageGridAdapter(getActivity(), this);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                GridLayoutManager layoutManager = GridLayoutManager.class.cast(recyclerView.getLayoutManager());
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // Index just past the last visible item, e.g. first visible 6 plus 4 children
                // gives 10, and with 10 items in the adapter that counts as the end of the list.
                int currentVisibleItem = layoutManager.findFirstVisibleItemPosition() + visibleItemCount;
                // Load the next page once the end of the list is reached
                if (currentVisibleItem >= totalItemCount) {
                    // The spinner turns on at the end of the list even while a request is pending;
                    // only the canLoadMore check below prevents a second request.
                    swipeRefreshLayout.setRefreshing(true);
                    if (!canLoadMore) {
                        canLoadMore = true;
                        refreshPage(MB_FragmentGuj.this);
                    }
                }
            }
        });

        // Reset before the first fetch because the static counter may still hold the page reached
        // by an earlier instance.
        pageNumber = 1;
        fetchPosts();
        return rootView;

    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void openItem(int position) {
        Intent intent = new Intent(getActivity(), MB_MainActivity.class);
        intent.putExtra("id", position);
        intent.putExtra("vavaposition", pageNumber);
        // The cast holds because onCreateView always assigns an ArrayList to imagePaths.
        intent.putStringArrayListExtra("list", (ArrayList<String>) imagePaths);
        startActivity(intent);
    }

    /**
     * Fetches directly without setting canLoadMore, unlike the scroll path; the refresh layout in
     * onCreateView gets its own listener rather than this method.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.e("refresh", "refresh");
        fetchPosts();
    }

    /**
     * Native method whose result fetchPosts uses as the request URL.
     */
    public native String stringFromUrl();

    /**
     * Native method whose result fetchPosts sends as the key field.
     */
    public native String stringFromMap();

    static {
        // Loads native-lib when the class is initialised, before stringFromUrl or stringFromMap
        // can be called.
        System.loadLibrary("native-lib");
    }
}
