/*
 * Lists beacon tag search results in a bottom sheet. startSearch sends a SearchRequest for
 * kind=beacontag with a limit of 50, turns every result except maps into a Link in results, and
 * signals both completion and failure by posting a private UpdateUiEvent. The fragment receives
 * that event on the main thread while it is registered between onStart and onStop, then hides the
 * progress bar and shows either the list or a no-results message. onResume starts the search only
 * while results is null, and later resumes redraw the kept results. Tapping a row or the cancel
 * text posts an OpenLinkEvent.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.ColorUtil;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;
import com.valrorio.meridian.search.SearchResponse;
import com.valrorio.meridian.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagLabelBottomSheet extends Fragment {

    private static final String APP_KEY = "meridian.TagLabelBottomSheet.AppKey";

    private RecyclerView resultsList;
    private TextView noResultsText;
    private ProgressBar progressBar;
    private LinksAdapter adapter;
    private TextView cancelButton;

    private SearchRequest searchRequest;
    private EditorKey appKey;

    private List<Link> results;

    /**
     * Stores the editor key in the arguments bundle, creating one if needed. onCreate reads it
     * back for the search.
     */
    public static TagLabelBottomSheet newInstance(EditorKey editorKey) {
        TagLabelBottomSheet bottomSheet = new TagLabelBottomSheet();

        Bundle args = bottomSheet.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(APP_KEY, editorKey);
        bottomSheet.setArguments(args);

        return bottomSheet;
    }

    /**
     * results is replaced before the request is built, so handleResults appends to the fresh list.
     * Any older pending request is cancelled first, so its listener stops adding into the same
     * field.
     */
    private void startSearch() {
        progressBar.setVisibility(View.VISIBLE);
        results = new ArrayList();
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        searchRequest = new SearchRequest.Builder()
                .setQuery("kind=beacontag")
                .setLimit(50)
                .setAppKey(appKey)
                .setListener(new MeridianRequest.PageListener<SearchResponse>() {
                    public void handleResults(SearchResponse response) {
                        for (SearchResult result : response.getResults()) {
                            // Map results are skipped. For example, a page with two tags and one
                            // map adds two links.
                            if (result.getType() == SearchResult.ResultType.MAP) continue;
                            Link link = Link.forSearchResult(result);
                            results.add(link);
                        }
                    }

                    @Override
                    public void onResponse(SearchResponse response) {
                        handleResults(response);
                    }

                    // Completion and error post the same event, so the progress bar is hidden
                    // either way and the UI shows whatever results were collected.
                    @Override
                    public void onComplete() {
                        new UpdateUiEvent().post();
                    }
                }).setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        new UpdateUiEvent().post();
                    }
                }).build();
        searchRequest.sendRequest();
        // Both the list and the empty text stay hidden until the event decides which one to show.
        resultsList.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);
    }

    protected void cancelRequests() {
        if (searchRequest != null) {
            searchRequest.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appKey = (EditorKey) getArguments().getSerializable(APP_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_tag_label_sheet, container, false);
        resultsList = (RecyclerView) view.findViewById(R.id.ftl_list);
        noResultsText = (TextView) view.findViewById(R.id.ftl_no_results_text);
        progressBar = (ProgressBar) view.findViewById(R.id.ftl_progress);
        cancelButton = (TextView) view.findViewById(R.id.mr_ftl_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenLinkEvent.link(Link.search()).post();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    /**
     * On later resumes the kept results are redrawn without a new search. onStart has already
     * registered the fragment, so the posted event reaches onUpdateUIEvent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(results != null){
            new UpdateUiEvent().post();
        } else {
            startSearch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * An empty results list shows the no-results text formatted with the labels string. The
     * adapter can be null after onDestroyView, in which case the refresh is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUIEvent(UpdateUiEvent event) {
        progressBar.setVisibility(View.GONE);
        if (results.size() == 0) {
            resultsList.setVisibility(View.GONE);
            noResultsText.setText(getString(R.string.mr_search_no_results, getString(R.string.mr_labels)));
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            resultsList.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter is rebuilt with each view. Fixed size lets the list skip relayout when only its
     * items change.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LinksAdapter();
        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        resultsList.setAdapter(adapter);
    }

    /**
     * Reads the fragment's results field directly, so the item count follows that list, and it
     * reports 0 items while results is still null.
     */
    class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindLink(holder, position);
        }

        public void bindLink(ViewHolder holder, int position) {
            final Link link = results.get(position);
            holder.iconView.setImageResource(R.drawable.mr_ic_tag_label);
            holder.titleView.setText(link.getName());

            if (getContext() != null) {
                ColorUtil.tintImageView(holder.iconView, ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
                holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_color_secondary));
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is marked as coming from search and carries the tapped row's view.
                    OpenLinkEvent.link(link).fromSearch().fromView(v).post();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.mr_tag_list_item, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public int getItemCount() {
            if (results != null) {
                return results.size();
            } else {
                return 0;
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout itemLayout;
            ImageView iconView;
            TextView titleView;

            public ViewHolder(RelativeLayout layout) {
                super(layout);
                itemLayout = layout;
                iconView = (ImageView) layout.findViewById(R.id.ft_li_icon);
                titleView = (TextView) layout.findViewById(R.id.ft_li_link_title);
            }
        }
    }

    /**
     * Private and carries no data, so only this fragment can post it, and onUpdateUIEvent is its
     * receiver.
     */
    private class UpdateUiEvent extends BaseEvent {}
}
