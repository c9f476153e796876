/*
 * Shows a full-screen list of promoted entries and opens an entry's link when it is tapped. On
 * creation it binds the shared CrossPromoLogic to this activity, writes the built-in default set
 * when none is held, and starts a background download when the held set was never downloaded or is
 * over a day old. Because it implements CrossPromoRefreshable, the logic calls refreshData after
 * each successful reload from file, and refreshData rebuilds the adapter from the set's wall list.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;

import java.util.List;

import pl.oblevia.flowersmagictouchfree.R;

public class CrossPromoActivity extends ListActivity implements CrossPromoRefreshable, OnItemClickListener {


    /**
     * The items shown in the list
     */
    private List<CrossPromoItem> rowItems;

    private ImageButton btnClose;

    private CrossPromoLogic crossPromoLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cross_promo);


        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new ButtonCloseOnClickListener());


        crossPromoLogic = CrossPromoLogic.getInstance();
        // Passing this activity as the context makes it the receiver of refreshData calls, and
        // initialize already tries to load the stored file.
        crossPromoLogic.initialize(CrossPromoConsts.appId, this);



        // Null means nothing is held yet; saving the defaults writes the file and then reloads it,
        // which fills the set.
        if (crossPromoLogic.getCrossPromoSet() == null) {
            crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId));
        }

        /**
         * Download data if needed
         */
        if (crossPromoLogic.ifDownloadNewData()) {
            // Runs asynchronously; the list shows the current set until the callback saves and
            // reloads a newer one.
            crossPromoLogic.downloadData();
        }


        getListView().setOnItemClickListener(this);

        // By now the set comes from the file or from the seeded defaults, so the wall list can be
        // read.
        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Entries with a null or empty link are ignored instead of firing an empty view intent.
        if (rowItems.get(position).url != null && rowItems.get(position).url.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
            startActivity(i);
        }

    }


    @Override
    public void refreshData() {
        rowItems = crossPromoLogic.getCrossPromoSet().wall;
        CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this,
                R.layout.custom_list_item, rowItems);
        setListAdapter(adapter);
    }

    private class ButtonCloseOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

}
