/*
 * Shows document upload as a series of category pages taken from AppConfig, each listing the
 * document types it needs in a RecyclerView built from the entries already in the shared
 * AccountDraft. On every resume the list is cleared and a XmlStatusCheckTask runs on a new thread;
 * its onStatusChecked callback posts to the UI handler, which refills the adapter for the current
 * page. The adapter reports back through the callback interfaces: download progress and results,
 * delete results, and upload requests, which open the capture screen. The action button moves to
 * the next category only when every listed document has a stored path, and on the last page it
 * returns to the form index.
 */
package com.evvevik.accountopen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocCategory;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.data.DocType;
import com.evvevik.accountopen.callback.ActionCallback;
import com.evvevik.accountopen.callback.ProgressCallback;
import com.evvevik.accountopen.callback.SelectionCallback;
import com.evvevik.accountopen.callback.ToggleCallback;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.upload.FileUploadAdapter;
import com.evvevik.accountopen.upload.XmlStatusCheckTask;

import java.util.ArrayList;

/**
 * This activity is responsible for displaying all pages of document upload
 * This class contains a RecyclerView with <code>FileUploadAdapter</code> to display page content depends on the categories available
 * This activity will be responsible for navigating to <code>DocumentCapturePageActivity</code> to capture and upload documents
 * @category Activity
 */
public class FileUploadPageListViewActivity extends AccountOpenActivity implements View.OnClickListener, SelectionCallback, ProgressCallback, ActionCallback, ToggleCallback {

    private ImageView actionBarLogo = null;
    // handler for ui threads
    private Handler uiHandler = null;
    /**
     * Moves to the next category; it is hidden when AppConfig has only one category, so its click
     * path only runs with two or more pages.
     */
    private Button actionButton = null;
    private Button backButton = null;
    // file upload listview
    private RecyclerView uploadList = null;
    private LinearLayoutManager layoutManager = null;
    private FileUploadAdapter uploadAdapter = null;
    // progress dialog
    private ProgressDialog downloadProgressDialog = null;
    /**
     * Number of downloads started through onStarted that have not yet reached onDownloadFinished;
     * the network receiver stays registered while it is above zero.
     */
    private int pendingDownloads = 0;
    /**
     * Replaced in initContent by the page from the intent, and then moved forward by the action
     * button.
     */
    private DocCategory currentPage = DocCategory.ADDRESS;

    /**
     * Closes the dialog and also empties the list. Both onResume and onDeleteFinished then start a
     * status check.
     */
    private void dismissProgress() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }

        if (uploadAdapter != null) {
            uploadAdapter.clear();
        }
    }

    /**
     * Returns true only when every type listed in the adapter has a stored document; IDENTITY
     * needs both a front and a back path, and types not named here never block. An empty list
     * returns true.
     */
    private boolean checkAllDocumentsReady() {
        for (DocType item : uploadAdapter.getItems()) {
            if (item == DocType.IDENTITY) {
                if (!AccountDraft.getInstance().hasDocumentPath(DocType.IDENTITY_FRONT) || !AccountDraft.getInstance().hasDocumentPath(DocType.IDENTITY_BACK))
                    return false;
            } else if (item == DocType.OTHER_ADD) {
                if (!AccountDraft.getInstance().hasDocumentPath(DocType.OTHER_ADD))
                    return false;
            } else if (item == DocType.WORK_ADD) {
                if (!AccountDraft.getInstance().hasDocumentPath(DocType.WORK_ADD))
                    return false;
            } else if (item == DocType.PERM_ADD) {
                if (!AccountDraft.getInstance().hasDocumentPath(DocType.PERM_ADD))
                    return false;
            } else if (item == DocType.RES_ADD) {
                if (!AccountDraft.getInstance().hasDocumentPath(DocType.RES_ADD))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onDownloadProgress(final int type, final int percent) {
        // Progress is skipped entirely while the base activity reports a dialog showing. The
        // dialog work is posted to uiHandler so it runs on the thread the handler was created on.
        if (!dialogShowing) {
            final Context self = this;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message;
                    // Type 0 is the identity front, 2 the identity back, and any other value the
                    // address label, e.g. type 2 at 40 gives the identity-back label followed by
                    // ": 40%".
                    if (type == 0) {
                        message = getResources().getString(AppResources.StringRes.file_document_identity_loading) + ": " + percent + "%";
                    } else if (type == 2) {
                        message = getResources().getString(AppResources.StringRes.file_document_identity_back_loading) + ": " + percent + "%";
                    } else {
                        message = getResources().getString(AppResources.StringRes.file_document_address_loading) + ": " + percent + "%";
                    }
                    // The first progress call creates the dialog and later calls only change its
                    // text, so one dialog is reused for the whole download.
                    if (downloadProgressDialog == null) {
                        downloadProgressDialog = ProgressDialog.show(self, null, message, true);
                    } else {
                        downloadProgressDialog.setMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Each call closes one download counted by onStarted. The counter is decremented even when the
     * download failed, so a failed download still counts as finished.
     */
    @Override
    public void onDownloadFinished(final int type, final boolean success) {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }

        // Example: two onStarted calls raise the count to 2; the first finish drops it to 1, and
        // the second drops it to 0, which unregisters the receiver. The <= check also covers a
        // count that goes below zero.
        pendingDownloads--;
        if (pendingDownloads <= 0) // unregister upon receiving all callbacks
            unregisterNetworkReceiver();

        // The toast label is chosen by type the same way as in onDownloadProgress: 0 for identity, 2
        // for identity back, and anything else for address.
        if (!success) {
            if (type == 0) {
                Toast.makeText(activity, getResources().getString(AppResources.StringRes.file_document_identity_loading_fail), Toast.LENGTH_LONG).show();
            } else if (type == 2) {
                Toast.makeText(activity, getResources().getString(AppResources.StringRes.file_document_identity_back_loading_fail), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, getResources().getString(AppResources.StringRes.file_document_address_loading_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDeleteFinished(final Integer result) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A 200 result clears the list and starts a new status check, and onStatusChecked
                // then hides the loading shown by onDeleteRequested. Negative results show error
                // 10001, which onErrorSelected turns into a return to the landing page.
                if (result == 200) { // when successful, fetch upload status again
                    Toast.makeText(FileUploadPageListViewActivity.this, getResources().getString(AppResources.StringRes.dialog_delete_success), Toast.LENGTH_LONG).show();
                    dismissProgress();
                    new Thread(new XmlStatusCheckTask(FileUploadPageListViewActivity.this)).start();
                } else if (result < 0) {
                    showErrorDialog(10001);
                } else {
                    hideLoading();
                    showErrorDialog(10006);
                }
            }
        });
    }

    /**
     * When success is true, this resets the download counter and the network receiver, then fills
     * the adapter for the current page using the list's current height and width. When it is
     * false, nothing happens.
     */
    @Override
    public void onStatusChecked(boolean success) {
        // initialize
        if (success) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    unregisterNetworkReceiver();
                    pendingDownloads = 0;

                    ArrayList<DocType> requirements = new ArrayList<DocType>();
                    if (AccountDraft.getInstance().getResAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getResAdd()))
                        requirements.add(DocType.RES_ADD);
                    if (AccountDraft.getInstance().getPermAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getPermAdd()))
                        requirements.add(DocType.PERM_ADD);
                    if (AccountDraft.getInstance().getWorkAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getWorkAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                            AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_company)))
                        requirements.add(DocType.WORK_ADD);
                    if (AccountDraft.getInstance().getOtherConAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getOtherConAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                            AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_other)))
                        requirements.add(DocType.OTHER_ADD);

                    // The adapter is sized from the list's measured height and width, so these are
                    // the values at the moment the posted task runs; its contents come from
                    // getRequiredDocumentTypes for currentPage.
                    uploadAdapter.setData(uploadList.getHeight(), uploadList.getWidth(), getRequiredDocumentTypes());
                }
            });
        }
    }

    @Override
    public void onErrorSelected(int code) {
        // 10000 just closes this screen and 10001 goes back to the landing page; any other code is
        // ignored here.
        if (code == 10000) {
            finish();
        } else if (code == 10001) {
            Intent intent = new Intent();
            intent.setClass(this, LandingPageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onUploadRequested(int type) {
        Intent intent = new Intent();
        intent.setClass(this.activity, DocumentCapturePageActivity.class);
        // The "upload_page" key is the same one initContent reads, so a screen started with it
        // opens on that page rather than the first category.
        intent.putExtra("upload_type", type);
        intent.putExtra("upload_page", currentPage.getCode());
        startActivity(intent);
        // This screen finishes when capture starts, so returning to the list means creating it
        // again through an intent.
        finish();
    }

    /**
     * Shows a loading dialog only if none is already showing and the activity is not finishing.
     * dismissProgress closes it once onDeleteFinished reports back.
     */
    @Override
    public void onDownloadStarted(int type) {
        if (downloadProgressDialog == null && !isFinishing()) {
            downloadProgressDialog = ProgressDialog.show(this, null, getResources().getString(AppResources.StringRes.dialog_loading), true);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initContent() {
        // Without the extra, the first category's code is used; an unknown code, for which
        // fromCode returns null, also falls back to the first category.
        int currentCode = getIntent().getIntExtra("upload_page", AppConfig.getInstance().getCategories().get(0).getCode());
        currentPage = DocCategory.fromCode(currentCode) == null ? AppConfig.getInstance().getCategories().get(0) : DocCategory.fromCode(currentCode);

        actionBarLogo = (ImageView) findViewById(AppResources.IdRes.layout_action_bar_logo);
        // Any exception in the per-language banner lookup leaves a transparent logo instead of
        // failing the screen.
        try {
            actionBarLogo.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()).intValue());
        } catch (Exception e) {
            actionBarLogo.setImageResource(android.R.color.transparent);
        }

        backButton = (Button) findViewById(AppResources.IdRes.layout_action_bar_btn_back);
        backButton.setOnClickListener(this);

        actionButton = (Button) findViewById(AppResources.IdRes.activity_file_upload_capture_btn_action);
        if (AppConfig.getInstance().getCategories().size() > 1) {
            // The label depends on position: with categories ADDRESS and ID_CARD, opening on
            // ID_CARD (index 1, equal to size - 1) shows the complete label, while ADDRESS shows
            // next step.
            if (AppConfig.getInstance().getCategories().indexOf(currentPage) == (AppConfig.getInstance().getCategories().size() - 1))
                actionButton.setText(AppResources.StringRes.file_upload_complete);
            else
                actionButton.setText(AppResources.StringRes.file_upload_next_step);
            actionButton.setOnClickListener(this);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        uploadList = (RecyclerView) findViewById(AppResources.IdRes.rv_file_upload);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        uploadList.setLayoutManager(layoutManager);
        // The activity passes itself for all four listener roles, so every adapter callback lands
        // in the methods of this class.
        uploadAdapter = new FileUploadAdapter(this, this, this, this);
        uploadList.setAdapter(uploadAdapter);

    }

    @Override
    public void onConfirm() {
        finish();
    }

    /**
     * Get the required document types for current screen
     */
    public ArrayList<DocType> getRequiredDocumentTypes() {
        ArrayList<DocType> requirements = new ArrayList<DocType>();
        // The address page lists RES_ADD, PERM_ADD, WORK_ADD and OTHER_ADD in that order, each
        // only when its draft field is non-empty. WORK_ADD and OTHER_ADD also need the contact
        // address choice to match the company or other label, ignoring case. Example: a
        // residential address set, an empty permanent address, and a company choice with a work
        // address give [RES_ADD, WORK_ADD].
        if (currentPage == DocCategory.ADDRESS) {
            if (AccountDraft.getInstance().getResAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getResAdd()))
                requirements.add(DocType.RES_ADD);
            if (AccountDraft.getInstance().getPermAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getPermAdd()))
                requirements.add(DocType.PERM_ADD);
            if (AccountDraft.getInstance().getWorkAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getWorkAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                    AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_company)))
                requirements.add(DocType.WORK_ADD);
            if (AccountDraft.getInstance().getOtherConAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getOtherConAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                    AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_other)))
                requirements.add(DocType.OTHER_ADD);
        } else if (currentPage == DocCategory.ID_CARD) {
            // The ID card page always needs exactly one IDENTITY entry, whatever the draft holds.
            requirements.add(DocType.IDENTITY);
        } else {
            // Any other category combines both: IDENTITY first, then the same address rules as the
            // address page.
            requirements.add(DocType.IDENTITY);
            if (AccountDraft.getInstance().getResAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getResAdd()))
                requirements.add(DocType.RES_ADD);
            if (AccountDraft.getInstance().getPermAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getPermAdd()))
                requirements.add(DocType.PERM_ADD);
            if (AccountDraft.getInstance().getWorkAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getWorkAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                    AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_company)))
                requirements.add(DocType.WORK_ADD);
            if (AccountDraft.getInstance().getOtherConAdd() != null && !"".equalsIgnoreCase(AccountDraft.getInstance().getOtherConAdd()) && AccountDraft.getInstance().getConAdd() != null &&
                    AccountDraft.getInstance().getConAdd().equalsIgnoreCase(getString(AppResources.StringRes.file_document_con_address_other)))
                requirements.add(DocType.OTHER_ADD);
        }
        return requirements;
    }

    @Override
    public void onSslError() {
        // Uses the same code as a failed delete, so an SSL failure also leads back to the landing
        // page through onErrorSelected.
        showErrorDialog(10001);
    }

    @Override
    public void onStarted() {
        // Each started download increments pendingDownloads, and onDownloadFinished decrements it to match.
        pendingDownloads++;
        // Each delete request and each started download registers the network receiver again; it
        // is released in onDownloadFinished, onStatusChecked and onPause.
        registerNetworkReceiver();
    }

    @Override
    public void onDeleteRequested() {
        showLoading();
        registerNetworkReceiver();
    }

    @Override
    public void onClick(View v) {
        // Back always returns to the form index and closes this screen, whichever page is showing.
        if (v == backButton) {
            Intent intent = new Intent();
            intent.setClass(this.activity, FormIndexPageActivity.class);
            startActivity(intent);
            finish();
        } else if (v == actionButton) {
            // The current page must be complete before moving on; otherwise error 10008 is shown
            // and the page stays.
            if (!checkAllDocumentsReady()) {
                showErrorDialog(10008);
                return;
            }

            int pageIndex = AppConfig.getInstance().getCategories().indexOf(currentPage);
            // Example with three categories: from index 0 the page moves to index 1 and the label
            // stays; from index 1 it moves to index 2, which equals size - 1, so the label becomes
            // complete; pressing it again on index 2 takes the else branch.
            if (pageIndex < (AppConfig.getInstance().getCategories().size() - 1)) {
                currentPage = AppConfig.getInstance().getCategories().get(pageIndex + 1);
                // The adapter is refilled in place for the new page without running a new status
                // check.
                uploadAdapter.setData(uploadList.getHeight(), uploadList.getWidth(), getRequiredDocumentTypes());
                // the new page is the last one
                if (pageIndex + 1 == (AppConfig.getInstance().getCategories().size() - 1))
                    actionButton.setText(AppResources.StringRes.file_upload_complete);
            } else {
                Intent intent = new Intent();
                intent.setClass(this.activity, FormIndexPageActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // load from xml
        setContentView(AppResources.LayoutRes.activity_file_upload_listview);

        // The layout is set before super.onCreate, so any view lookups made during the
        // superclass's creation find this layout's views.
        super.onCreate(savedInstanceState);

        // create a handler for ui process
        uiHandler = new Handler();
    }

    @Override
    public void onPause() {
        // Clearing here empties the list while paused; it is rebuilt only when the status check
        // started in onResume reports success.
        dismissProgress();
        unregisterNetworkReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Loading stays visible until onStatusChecked(true) hides it; the old list is cleared
        // before the receiver is registered and the background status check starts.
        showLoading();
        dismissProgress();
        registerNetworkReceiver();
        new Thread(new XmlStatusCheckTask(this)).start();
        super.onResume();
    }
}
