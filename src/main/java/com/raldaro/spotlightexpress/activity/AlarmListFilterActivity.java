/*
 * Creates or edits a named group of servers, called a filter. If the intent carries a
 * filter_detail extra, the screen is in edit mode: the delete button is shown and, when the intent
 * flags equal HEATMAP_FILTER, the group's servers are loaded. The current selection is kept in the
 * application attribute "selected_server"; it is read back after SelectServersActivity returns
 * result 103, taken out on confirm, and removed on delete, cancel and destroy. Confirm checks the
 * name and selection, stores the group, saves and, unless the data is sample data, pushes groups
 * to EnvironmentManager, then returns result 104.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.model.DialogProperty;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.DialogFactory;
import com.raldaro.spotlightexpress.widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AlarmListFilterActivity extends BaseActivity {
    /**
     * Used only to launch SelectServersActivity; onActivityResult checks just the result code.
     */
    private int requestCode=1;

    //name of the filter being edited, if any
    private String filterName;
    private TextView serverSummary;
    private EditText filterNameEdit;
    /**
     * Starts empty. It is filled only by an edit with the heatmap flag or by a return from server
     * selection.
     */
    private List<Server> servers=new ArrayList<Server>();
    private View deleteButton;

    /**
     * Only one of the two timers is started per screen, depending on whether a filter is being
     * edited or added; endTracking stops whichever is not null.
     */
    private UUID connectionTrackingId;
    private UUID customViewTrackingId;

    /**
     * Built on first use and then reused, with only its message replaced on later errors.
     */
    private MessageDialog dialog;

    private void endTracking() {
        if (connectionTrackingId != null) {
            usageTracker.stopTimer(connectionTrackingId, "ConnectionEdit");
        }

        if (customViewTrackingId != null) {
            usageTracker.stopTimer(customViewTrackingId, "CustomViewAdd");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endTracking();
        // Clears the shared selection so it does not outlive this screen.
        SpotlightExpressApplication.getInstance().removeAttribute("selected_server");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        inflateIntoContainer(R.layout.qst_alarm_list_filter_activity);
        findViewById(R.id.txtAlarmName).setVisibility(View.GONE);

        setButtons(R.string.appCancel, 0, R.string.btnConfirmText);

        bindViews();
        loadFilter();
    }

    /**
     * The first call builds the dialog with an OK button that dismisses it; later calls only swap
     * the message before showing it again.
     */
    private void showErrorDialog(String message) {
        if (this.dialog == null) {
            DialogProperty dialogProterty = new DialogProperty();
            dialogProterty.setContent(message);
            dialogProterty.setPositiveBtnText(getString(R.string.appOk));
            dialogProterty.setCustomPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            this.dialog = DialogFactory.createDialog(this, dialogProterty);
        } else {
            this.dialog.setMessage(message);
        }
        this.dialog.show();
    }

    /**
     * Copies the incoming intent flags so the caller can tell which kind of filter came back. The
     * new name goes under custom_view_detail, and the old name under filter_detail only when
     * editing; the result code is 104.
     */
    private void returnResult(String filterName) {
        Intent intent=new Intent();
        intent.setFlags(getIntent().getFlags());
        intent.putExtra(getString(R.string.custom_view_detail), filterName);

        if (this.filterName != null) {
            intent.putExtra(getString(R.string.filter_detail), this.filterName);
        }

        setResult(104, intent);
        finish();
    }

    private void bindViews(){
        // The bar's confirm button (btnConfirmText) is the btnConfirm that onClick saves on.
        findViewById(R.id.confirm_button).setId(R.id.btnConfirm);
        // btnConfirm2 is the delete button, handled in onClick.
        deleteButton=findViewById(R.id.btnConfirm2);
        deleteButton.setOnClickListener(this);

        // Server info initialize
        View serverSummaryLayout=findViewById(R.id.serviceLinearLayout1);
        serverSummary =(TextView)serverSummaryLayout.findViewById(R.id.serverTxt);
        serverSummary.setText(R.string.noServerSelectedText);
        TextView serverTitle=(TextView)serverSummaryLayout.findViewById(R.id.serverTitleTxt);
        serverTitle.setText(R.string.appServer);
        // The whole summary row is clickable and opens server selection.
        serverSummaryLayout.setOnClickListener(this);

        filterNameEdit=(EditText)findViewById(R.id.filterNameEdit);
    }

    @SuppressLint("All")
    private void showServerSummary(List<Server> servers){
        if(servers==null || servers.size()==0) {
            serverSummary.setText(R.string.noServerSelectedText);
        } else if (servers != null && servers.size() > 1) {
            serverSummary.setText( servers.size() + " " + this.getString(R.string.serversText));
        } else if (servers != null && servers.size() == 1) {
            serverSummary.setText(servers.get(0).displayName);
        }
    }

    private void loadFilter() {
        filterName = getIntent().getStringExtra(getString(R.string.filter_detail));

        if (filterName != null) {
            connectionTrackingId = usageTracker.startTimer("ConnectionEdit");

            deleteButton.setVisibility(View.VISIBLE);
            filterNameEdit.setText(filterName);
            // Puts the cursor after the last character of the existing name.
            filterNameEdit.setSelection(filterName.length());

            int flag = getIntent().getFlags();
            // Without the HEATMAP_FILTER flag, servers stays the initial empty list, so the
            // summary shows the no-server text.
            if (GlobalDefines.HEATMAP_FILTER == flag) {
                servers = dataEngine.getGroupServers(filterName);
            }
            showServerSummary(servers);
            // Seeds the shared selection with the loaded group, which confirm later takes back
            // out.
            SpotlightExpressApplication.getInstance().setAttribute("selected_server", servers);
        } else {
            customViewTrackingId = usageTracker.startTimer("CustomViewAdd");
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (103 == resultCode) {
            // This is an unchecked cast of the shared attribute. A missing attribute gives null,
            // which showServerSummary shows as no server.
            servers = (List<Server>) SpotlightExpressApplication.getInstance().getAttribute("selected_server");
            showServerSummary(servers);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.serviceLinearLayout1: {
                Intent intent = new Intent(this, SelectServersActivity.class);

                startActivityForResult(intent, requestCode);
                break;
            }
            // Reachable only in edit mode, because the button is invisible otherwise. It removes
            // the group under its original name and finishes without setting a result.
            case R.id.btnConfirm2: {
                dataEngine.removeServerGroup(filterName);
                SpotlightExpressApplication.getInstance().removeAttribute("selected_server");
                dataEngine.saveFilterGroups();

                if (!dataEngine.isSampleData()) {
                    EnvironmentManager.getInstance().applyFilterGroups(dataEngine.buildFilterGroups());
                }

                finish();
                break;
            }
            // Checks run in this order: a blank name gives emptyFilterNameError, then the
            // no-server summary text gives noServerSelected, then, for heatmap filters, a trimmed
            // name already in the map that is not the filter's own gives the duplicate error. For
            // example, saving "Prod" as "Prod" passes, but renaming it to an existing "Test" is
            // refused.
            case R.id.btnConfirm: {
                int flag = getIntent().getFlags();

                String newFilterName = filterNameEdit.getText().toString();
                HashMap allFilters = dataEngine.getServerGroupMap();
                String serverString = serverSummary.getText().toString();

                if (newFilterName != null && newFilterName.trim().length() != 0) {
                    if (getString(R.string.noServerSelectedText).equals(serverString)) {
                        showErrorDialog(getString(R.string.noServerSelected));
                    } else  if (GlobalDefines.HEATMAP_FILTER == flag && allFilters.containsKey(newFilterName.trim())
                            && !newFilterName.trim().equals(filterName)) {
                        showErrorDialog(getString(R.string.duplicate_alarm_filter_name));
                    } else {
                        String newName = newFilterName.trim();
                        // For a heatmap edit, the old entry is removed only once the input is
                        // accepted, so a refused edit keeps it, and a rename leaves no old copy.
                        if (filterName != null && GlobalDefines.HEATMAP_FILTER == flag) {
                            dataEngine.removeServerGroup(filterName);
                        }
                        // Taking the selection out also clears it. If it is not a List, no group
                        // is stored or saved, but the groups are still applied and the result is
                        // returned.
                        Object object =SpotlightExpressApplication.getInstance().removeAttribute("selected_server");

                        if(object!=null&& object instanceof List<?>){
                            List<Server> currentServers=(List<Server>)object;
                            dataEngine.setServerGroup(newName, currentServers);
                            dataEngine.saveFilterGroups();
                        }

                        if (!dataEngine.isSampleData()) {
                            EnvironmentManager.getInstance().applyFilterGroups(dataEngine.buildFilterGroups());
                        }

                        returnResult(newName);
                    }
                } else {
                    showErrorDialog(getString(R.string.emptyFilterNameError));
                }
                // Returns here so super.onClick is not run for the confirm button.
                return;
            }
            // There is no break, so this falls through to default and super.onClick still runs.
            // The shared selection is cleared here only in edit mode.
            case R.id.navCancelBtn: {
                if(this.filterName!=null){
                    SpotlightExpressApplication.getInstance().removeAttribute("selected_server");
                }
            }
            default:
                break;
        }
        super.onClick(view);
    }
}
