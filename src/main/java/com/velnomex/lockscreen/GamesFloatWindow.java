/*
 * Shows a full-screen grid of apps from SystemUtils.getUserPackages as an overlay; the user can
 * launch one app from it or confirm leaving to the home screen. The constructor inflates the
 * layout and calls initViews, which attaches GamesAdapter to the XRecyclerView and starts a
 * refresh. onRefresh runs LoadAppsTask, which fetches the list off the UI thread and hands it to
 * the adapter on the UI thread. A tapped cell reports its position through the adapter to
 * onItemAction, which launches that app, hides the overlay through GamesFloatWindowManager and
 * starts ForegroundRTAService with paperId and the chosen package. The back image only reveals a
 * confirm layer, and its ok button runs exitToHome.
 */
package com.velnomex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.ui.ItemViewListener;
import com.android.xrecyclerview.XRecyclerView;
import com.velnomex.home.MainActivity;
import com.velnomex.lockscreen.model.AppInfo;
import com.velnomex.service.ForegroundRTAService;
import com.velnomex.service.PostGameTimeServer;
import com.velnomex.shushanbao.BabyApplication;
import com.velnomex.shushanbao.R;
import com.velnomex.util.SystemUtils;
import com.velnomex.util.ToastUtils;
import com.velnomex.util.ToolUtils;

import java.util.List;

/**
 * Serves as its own click listener for the back and dialog buttons, as the item listener for
 * GamesAdapter and as the refresh listener for the list.
 */
public class GamesFloatWindow extends LinearLayout implements View.OnClickListener ,ItemViewListener,XRecyclerView.LoadingListener{

    private Context context;
    private XRecyclerView gamesRecyclerView;
    private GamesAdapter adapter;
    private RelativeLayout dialogLayout;
    private RelativeLayout cancelLayout;
    private RelativeLayout okLayout;
    private ImageView backImageView;
    /**
     * Sent unchanged as the "paperId" extra to ForegroundRTAService when an app is tapped; it
     * stays 0 unless setPaperId is called first.
     */
    private int paperId=0;

    public GamesFloatWindow(Context context) {
        super(context);
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.games_float_window,this);
        initViews();
    }

    private void initViews() {
        backImageView= (ImageView) findViewById(R.id.actionbar_left_back_img);
        backImageView.setOnClickListener(this);


        gamesRecyclerView= (XRecyclerView) findViewById(R.id.games_float_rv);
        // Four cells per row.
        gamesRecyclerView.setLayoutManager(new GridLayoutManager(context,4));
        gamesRecyclerView.setRefreshProgressStyle(22);
        gamesRecyclerView.setArrowImageView(com.velnomex.app_frame.R.drawable.refresh_down_arrow);
        gamesRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Only pull-to-refresh is used, so onLoadMore is left empty.
        gamesRecyclerView.setLoadingMoreEnabled(false);
        gamesRecyclerView.setLoadingListener(this);
        adapter = new GamesAdapter();
        adapter.setItemClickListener(this);
        gamesRecyclerView.setAdapter(adapter);
        // refresh() calls back onRefresh through the listener set above, so the list loads as soon
        // as the window is built; the listener and the adapter must be in place before this call.
        gamesRecyclerView.refresh();

        dialogLayout= (RelativeLayout) findViewById(R.id.games_float_dialog_layout);
        cancelLayout= (RelativeLayout) findViewById(R.id.games_float_dialog_cancel_layout);
        cancelLayout.setOnClickListener(this);
        okLayout= (RelativeLayout) findViewById(R.id.games_float_dialog_ok_layout);
        okLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back does not leave at once: it only shows the confirm layer, cancel hides that layer
        // again, and ok leaves through exitToHome.
        switch (v.getId()){
            case R.id.actionbar_left_back_img:
                dialogLayout.setVisibility(VISIBLE);
                break;
            case R.id.games_float_dialog_cancel_layout:
                dialogLayout.setVisibility(GONE);
                break;
            case R.id.games_float_dialog_ok_layout:
                exitToHome();
                break;
            default:break;
        }
    }

    @Override
    public void onItemAction(View view, int position) {
        // position comes from the tag set in bindHolder, so it indexes the same list the adapter
        // is showing; a null or empty list makes the tap do nothing.
        List<AppInfo> items = adapter.getItems();
        if (!ToolUtils.isListEmpty(items)){
            AppInfo appInfo=items.get(position);
            if (appInfo!=null){
                // The package name goes both to launchApp and to the "allowPackName" extra.
                // getAppName() goes to "allowAppLabel".
                SystemUtils.launchApp(context,appInfo.getPackageName());
                // The overlay is removed before the service starts, so the launched app is not
                // covered by the grid.
                GamesFloatWindowManager.hide(context);
                Intent foregroundRTAIntent=new Intent(context,
                        ForegroundRTAService.class);
                foregroundRTAIntent.putExtra("paperId",paperId);
                foregroundRTAIntent.putExtra("allowPackName",appInfo.getPackageName());
                foregroundRTAIntent.putExtra("allowAppLabel",appInfo.getAppName());
                context.startService(foregroundRTAIntent);
            }
        }
    }


    /**
     * Order of steps: close the confirm layer, open MainActivity, remove the overlay, stop
     * ForegroundRTAService, start PostGameTimeServer, then cancel the free-time alarm.
     */
    private void exitToHome(){
        dialogLayout.setVisibility(GONE);
        Intent intent=new Intent(context,MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because context is whatever the window was built with,
        // which need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        GamesFloatWindowManager.hide(BabyApplication.getInstance());
        Intent foregroundRTAIntent=new Intent(context,
                ForegroundRTAService.class);
        context.stopService(foregroundRTAIntent);
        Intent postGameTimeIntent=new Intent(context,
                PostGameTimeServer.class);
        context.startService(postGameTimeIntent);
        ToolUtils.cancelFreeTimeAlarm(context);
        // The first hide already cleared the manager's shown flag, so this second call removes
        // nothing.
        GamesFloatWindowManager.hide(context);
    }

    /**
     * 隐藏退出确认框
     */
    public void setQuitGone() {
        // GamesFloatWindowManager.show calls this when it reuses an existing window, so a confirm
        // layer left open the last time starts closed; the null check covers a call before
        // initViews has run.
        if (dialogLayout!=null){
            dialogLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onRefresh() {
        Log.i("GamesFloatWindow", "onRefresh()");
        // A new task is made for each refresh because an AsyncTask instance can be executed only
        // once.
        LoadAppsTask loadAppsTask=new LoadAppsTask();
        loadAppsTask.execute();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Loads the list in doInBackground and applies it in onPostExecute on the UI thread; as an
     * inner class it reaches context, adapter and gamesRecyclerView directly.
     */
    private class LoadAppsTask extends AsyncTask<Void,Void, List<AppInfo>> {

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            return loadInstalledApps(params);
        }

        protected List<AppInfo> loadInstalledApps(Void... params) {
            return SystemUtils.getUserPackages(context);
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            showApps(result) ;
        }

        protected void showApps(List<AppInfo> result) {
            // A null or empty result shows a toast and keeps the previous list in the adapter.
            if (ToolUtils.isListEmpty(result)) {
                ToastUtils.showToast(context, "获取的应用列表为空");
            } else {
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }
            // refreshComplete runs in both branches, so the refresh header stops even when the
            // list came back empty.
            if (gamesRecyclerView != null) {
                gamesRecyclerView.refreshComplete();
            }
        }
    }

    /**
     * Keeps the list only by reference through setItems. Each inflated cell uses this adapter as
     * its click listener and carries its bound position as a tag, and onClick forwards that
     * position to itemClickListener.
     */
    private class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> implements View.OnClickListener{

        private List<AppInfo> items;
        private ItemViewListener itemClickListener;


        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            bindHolder(holder,position);
        }

        public GameViewHolder createHolder(ViewGroup parent, int viewType){
            // With a null parent and no attach, the item root's layout_ attributes from XML are
            // not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.games_list_item, null,false);
            view.setOnClickListener(this);
            GameViewHolder holder = new GameViewHolder(view);
            return holder;
        }

        public void bindHolder(GameViewHolder holder, int position) {
            // getItemCount returns 0 for a null list, so this guard only avoids a null
            // dereference.
            if (items != null){
                AppInfo appInfo=items.get(position);
                Drawable icon=appInfo.getIcon();
                holder.iconImage.setImageDrawable(icon);
                holder.titleText.setText(appInfo.getAppName());
                // The position is stored again on every bind, so a recycled view always carries
                // its current position for onClick.
                holder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItemClickListener(ItemViewListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null){
                itemClickListener.onItemAction(view, (Integer) view.getTag());
            }
        }

        public List<AppInfo> getItems() {
            return items;
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
        }

        class GameViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconImage;
            private TextView titleText;

            public GameViewHolder(View view) {
                super(view);
                iconImage= (ImageView) view.findViewById(R.id.games_list_item_img);
                titleText= (TextView) view.findViewById(R.id.games_list_item_tv);
            }
        }
    }

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }
}
