/*
 * Builds a three-column RecyclerView and returns it at once, still empty; the grid fills when the
 * web service answers. The request is a PUT of the JSON object {action: getStickersUrls, category}
 * to the server_url string. The URL field of each object in the reply's Return array becomes an
 * adapter item. A malformed reply and a network error both end in the same toast, and the grid
 * then stays empty.
 */
package com.bramerel.collagemaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.StickerAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stickers of the category named in the "sticker_category" argument, as a grid, with
 * their URLs fetched from the web service. A tap on a sticker (StickerAdapter) closes it.
 */
public class StickerNameDialog extends DialogFragment {

    private static final String ERROR_TEXT = "There was an error while fetching stickers from the server";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        final RecyclerView stickerGrid = new RecyclerView(context);
        stickerGrid.setLayoutManager(new GridLayoutManager(context, 3));
        HashMap<String, String> request = new HashMap<>();
        request.put("action", "getStickersUrls");
        // Arguments holding a sticker_category string must be set before the dialog is shown; with
        // no arguments, getArguments() returns null and this line throws NullPointerException.
        request.put("category", getArguments().getString("sticker_category"));
        // A new request queue is made each time the view is created. Volley delivers both
        // listeners on the main thread, so they can set the adapter and show toasts directly.
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.PUT, getString(R.string.server_url),
                new JSONObject(request), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray urls = response.getJSONArray("Return");
                    String[] stickerUrls = new String[urls.length()];
                    for (int i = 0; i < urls.length(); i++) {
                        // One element without a URL throws JSONException and drops the whole list:
                        // no adapter is set and the error toast shows.
                        stickerUrls[i] = urls.getJSONObject(i).getString("URL");
                    }
                    stickerGrid.setAdapter(new StickerAdapter(context, stickerUrls, StickerNameDialog.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, ERROR_TEXT, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, ERROR_TEXT, Toast.LENGTH_SHORT).show();
            }
        }));
        return stickerGrid;
    }
}
