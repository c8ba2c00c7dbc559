/*
 * Shows a scrolling list of document upload rows: one identity row with front and back boxes, one
 * single-box row per other document type, and a trailing message row whenever any address document
 * is listed. Each box's look comes from the AccountDraft singleton: no stored path shows the
 * upload button, while a stored path shows the delete button plus either the cached bitmap or an
 * image fetched by ImageDownloadTask. Upload clicks pass the document's order index to the
 * ActionCallback. Delete clicks first call onDeleteRequested, then run a FormSubmitTask whose
 * result goes to the SelectionCallback. Until setData supplies sizes and items, the list is empty.
 */
package com.evvevik.accountopen.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.callback.ActionCallback;
import com.evvevik.accountopen.callback.SelectionCallback;
import com.evvevik.accountopen.callback.ProgressCallback;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.data.DocType;
import com.evvevik.accountopen.util.TextFitUtils;
import com.evvevik.accountopen.view.AutoResizeRectangleLayout;

import java.util.ArrayList;

public class FileUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Used to resolve strings for the address message and handed to each ImageDownloadTask.
	 */
	private Context context = null;

	/**
	 * One row per entry. After setData this is the caller's own list, so clear() and getItems()
	 * act on that same object.
	 */
	private ArrayList<DocType> items = null;

	/**
	 * Row height set in setData, already reduced by one pixel; identity rows may use half of it.
	 */
	private int itemHeight = 0;
	/**
	 * Full row width, used only to work out how wide the address message text may be.
	 */
	private int itemWidth = 0;

	/**
	 * Passed to every holder, which hands it to FormSubmitTask to receive delete results.
	 */
	private SelectionCallback callback = null;
	/**
	 * Receives upload requests, delete starts and the start of each image download.
	 */
	private ActionCallback uploadController = null;
	private ProgressCallback imageLoadCallback = null;

	public FileUploadAdapter(Context context, SelectionCallback callback, ActionCallback uploadController, ProgressCallback imageLoadCallback)
	{
		this.context = context;
		this.callback = callback;
		this.uploadController = uploadController;
		this.imageLoadCallback = imageLoadCallback;

		this.items = new ArrayList<DocType>();
	}

	/**
	 * Returns the draft's stored text for the four address types, and an empty string for any
	 * other type, including identity.
	 */
	private String getDocumentLabel(DocType docType)
	{
		String label = "";
		if (docType == DocType.RES_ADD)
			label = AccountDraft.getInstance().getResAdd();
		else if (docType == DocType.PERM_ADD)
			label = AccountDraft.getInstance().getPermAdd();
		else if (docType == DocType.WORK_ADD)
			label = AccountDraft.getInstance().getWorkAdd();
		else if (docType == DocType.OTHER_ADD)
			label = AccountDraft.getInstance().getOtherConAdd();
		return label;
	}

	/**
	 * Puts one box in one of three states. With no stored path, the upload button shows and the
	 * image is hidden. With a path and an unchanged cached bitmap, that bitmap is shown directly.
	 * With a path otherwise, a download is started. Exceptions are logged, which can leave the
	 * buttons switched but no image loaded.
	 */
	private void bindUploadBox(ImageView imageView, ImageButton deleteButton, Button uploadButton, DocType docType)
	{
		try
		{
			if (AccountDraft.getInstance().hasDocumentPath(docType))
			{
				uploadButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);

				// The cached bitmap is reused only if the document has not changed since it was
				// cached; a changed document is always fetched again from its path.
				if (!AccountDraft.getInstance().isDocumentChanged(docType) && AccountDraft.getInstance().hasDocumentBitmap(docType))
				{
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(AccountDraft.getInstance().getDocumentBitmap(docType));
				}
				else
				{
					// The controller hears of the load before the task starts; the task reports to
					// imageLoadCallback and fills imageView with the image at the stored path.
					uploadController.onStarted();
					new ImageDownloadTask(context, DocLookup.docOrder.get(docType).intValue(),
							imageView, imageLoadCallback).execute(AccountDraft.getInstance().getDocumentPath(docType));

				}
			}
			else
			{
				uploadButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean hasAddressDocuments()
	{
		// True as soon as any one of the four address types is listed; identity alone gives false.
		return items.contains(DocType.RES_ADD) || items.contains(DocType.PERM_ADD) ||
                items.contains(DocType.WORK_ADD) || items.contains(DocType.OTHER_ADD);
	}

	@Override
	public int getItemCount()
	{
		// Adds one row for the bottom message only when address documents exist. Example:
		// [IDENTITY, RES_ADD] gives 3, [IDENTITY] gives 1, and an empty list gives 0.
		return items.size() <= 0 || !hasAddressDocuments() ? items.size() : items.size() + 1;
	}

	// View types: 0 = identity (double box), 1 = address (single box), 2 = bottom message
	@Override
	public int getItemViewType(int position)
	{
		// The last position is tested first because it has no entry in items. Example: for
		// [IDENTITY, RES_ADD], positions 0, 1 and 2 give types 0, 1 and 2.
		return hasAddressDocuments() && position == getItemCount() - 1 ? 2 :
            items.get(position) == DocType.IDENTITY ? 0 : 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder = null;

		// Quality 1 selects one double-box layout and any other value selects the vertical one.
		// onBindViewHolder checks the same setting when choosing the row height.
		if (viewType == 0)
		{
			View v = LayoutInflater.from(parent.getContext())
                    .inflate(AppConfig.getInstance().getQuality() == 1 ?
							AppResources.LayoutRes.layout_row_file_upload_double_box :
							AppResources.LayoutRes.layout_row_file_upload_double_box_vertical
					, parent, false);
			holder = new DoubleBoxHolder(v, callback, uploadController);
		}
		else if (viewType == 2)
		{
			View v = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes.layout_row_file_upload_textbox, parent, false);
			holder = new MessageHolder(v);
		}
		else
		{
			View v = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.LayoutRes.layout_row_file_upload_single_box, parent, false);
			holder = new SingleBoxHolder(v, callback, uploadController);
		}

		return holder;
	}

	/**
	 * Stores one pixel less than the given height, then redraws every row. Example: height 801
	 * gives rows 800 high, or identity rows 400 high when quality is 1.
	 */
	public void setData(int height, int width, ArrayList<DocType> items)
	{
		this.itemHeight = height - 1;
		this.itemWidth = width;
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		String message = "";

		int docNameRes = 0;
		int viewType = getItemViewType(position);
		RecyclerView.LayoutParams params = null;
		switch (viewType)
		{
			case 0:
				DoubleBoxHolder doubleBoxHolder = (DoubleBoxHolder) holder;
				// Recycled holders still carry the previous row's images and visibility, so they
				// are cleared before binding.
				doubleBoxHolder.reset();

				params = (RecyclerView.LayoutParams) doubleBoxHolder.container.getLayoutParams();
				// Quality 1 gives identity rows half the height; other values give them the full
				// row height.
				if (AppConfig.getInstance().getQuality() == 1)
					params.height = itemHeight / 2;
				else
					params.height = itemHeight;
				doubleBoxHolder.container.setLayoutParams(params);
				doubleBoxHolder.container.setBackgroundResource(
                        AppResources.DrawableRes.bg_upload_identity);
				// Identity boxes take the preview dimensions, whereas address boxes below take the
				// output dimensions.
				doubleBoxHolder.firstResizeBox.setAspectRatio(AppConfig.getInstance().getPreviewWidth(),
						AppConfig.getInstance().getPreviewHeight());
				doubleBoxHolder.secondResizeBox.setAspectRatio(AppConfig.getInstance().getPreviewWidth(),
						AppConfig.getInstance().getPreviewHeight());
				doubleBoxHolder.titleView.setText(AppResources.StringRes.file_document_hkid);
				doubleBoxHolder.firstTitleView.setText(AppResources.StringRes.file_document_hkid_front);
				doubleBoxHolder.secondTitleView.setText(AppResources.StringRes.file_document_hkid_back);
				doubleBoxHolder.firstUploadButton.setText(AppResources.StringRes.file_upload_document);
				doubleBoxHolder.secondUploadButton.setText(AppResources.StringRes.file_upload_document);

				// Front and back are bound separately, so either side can be uploaded while the
				// other is still empty.
				bindUploadBox(doubleBoxHolder.firstImageView,
						doubleBoxHolder.firstDeleteButton,
						doubleBoxHolder.firstUploadButton,
						DocType.IDENTITY_FRONT);
				bindUploadBox(doubleBoxHolder.secondImageView,
						doubleBoxHolder.secondDeleteButton,
						doubleBoxHolder.secondUploadButton,
						DocType.IDENTITY_BACK);
				break;
			case 1:
				SingleBoxHolder singleBoxHolder = (SingleBoxHolder) holder;
				singleBoxHolder.reset();

				params = (RecyclerView.LayoutParams) singleBoxHolder.container.getLayoutParams();
				params.height = itemHeight;
				singleBoxHolder.container.setLayoutParams(params);
				singleBoxHolder.container.setBackgroundResource(AppResources.DrawableRes.bg_upload_address);
				singleBoxHolder.resizeBox.setAspectRatio(AppConfig.getInstance().getOutputWidth(), AppConfig.getInstance().getOutputHeight());

				// Name resource for this row's type. A value of 0 or less leaves the title blank.
				docNameRes = DocLookup.docNameRes.get(items.get(position)).intValue();
				if (docNameRes > 0)
					singleBoxHolder.titleView.setText(docNameRes);
				else
					singleBoxHolder.titleView.setText("");
				// If either lookup throws, for example getString on resource 0, the error is
				// logged and message stays empty.
				try
				{
					message = context.getString(
                            AppResources.StringRes.file_document_address_message_format,
							context.getString(docNameRes),
							getDocumentLabel(items.get(position)));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Example: itemWidth 1080 with 40 px left and right padding leaves 1000 px for the
				// text.
				int effectiveWidth = itemWidth - singleBoxHolder.messageView.getPaddingLeft() - singleBoxHolder.messageView.getPaddingRight();
				// The size is computed from the text and the available width; the text is set only
				// after its size is applied.
				int textSize = TextFitUtils.fitTextSize(context, message, 3, 13, effectiveWidth);
				singleBoxHolder.messageView.setTextSize(textSize);
				singleBoxHolder.messageView.setText(message);
				singleBoxHolder.uploadButton.setText(AppResources.StringRes.file_upload_document);

				bindUploadBox(singleBoxHolder.imageView,
						singleBoxHolder.deleteButton,
						singleBoxHolder.uploadButton,
						items.get(position));
				break;
			case 2:
				MessageHolder messageHolder = (MessageHolder) holder;
				// The bottom message string is read as HTML, so any markup in it is rendered
				// rather than shown as text.
				messageHolder.messageView.setText(Html.fromHtml(context.getString(AppResources.StringRes.file_document_bottom_message)));
				break;
			default:
				break;
		}
	}

	/**
	 * Empties the list in place without notifying the RecyclerView.
	 */
	public void clear()
	{
		items.clear();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<DocType> getItems()
	{
		return this.items;
	}

	/**
	 * Holds the identity row's views. One onClick serves all four buttons and tells them apart by
	 * reference.
	 */
	private class DoubleBoxHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private SelectionCallback callback = null;
		private ActionCallback uploadController = null;

		private LinearLayout container = null;
		private TextView titleView = null;
		private TextView firstTitleView = null;
		private TextView secondTitleView = null;

		private AutoResizeRectangleLayout firstResizeBox = null;
		private AutoResizeRectangleLayout secondResizeBox = null;
		private ImageView firstImageView = null;
		private ImageView secondImageView = null;
		private ImageButton firstDeleteButton = null;
		private ImageButton secondDeleteButton = null;
		private Button firstUploadButton = null;
		private Button secondUploadButton = null;

		public DoubleBoxHolder(View v, SelectionCallback callback, ActionCallback uploadController)
		{
			super(v);
			this.callback = callback;
			this.uploadController = uploadController;

			container = (LinearLayout) v.findViewById(AppResources.IdRes.layout_row_file_upload_double_box);
			titleView = (TextView) v.findViewById(AppResources.IdRes.tv_file_upload_double_box_title);
			firstTitleView = (TextView) v.findViewById(AppResources.IdRes.tv_file_upload_first_box_title);
			secondTitleView = (TextView) v.findViewById(AppResources.IdRes.tv_file_upload_second_box_title);

			firstResizeBox = (AutoResizeRectangleLayout) v.findViewById(AppResources.IdRes.layout_file_upload_first_box_autoresizerectangle);
			secondResizeBox = (AutoResizeRectangleLayout) v.findViewById(AppResources.IdRes.layout_file_upload_second_box_autoresizerectangle);
			firstImageView = (ImageView) v.findViewById(AppResources.IdRes.iv_file_upload_first_box);
			secondImageView = (ImageView) v.findViewById(AppResources.IdRes.iv_file_upload_second_box);
			firstDeleteButton = (ImageButton) v.findViewById(AppResources.IdRes.ib_file_upload_first_box_delete);
			firstDeleteButton.setOnClickListener(this);
			secondDeleteButton = (ImageButton) v.findViewById(AppResources.IdRes.ib_file_upload_second_box_delete);
			secondDeleteButton.setOnClickListener(this);
			firstUploadButton = (Button) v.findViewById(AppResources.IdRes.btn_file_upload_first_box_upload);
			firstUploadButton.setOnClickListener(this);
			secondUploadButton = (Button) v.findViewById(AppResources.IdRes.btn_file_upload_second_box_upload);
			secondUploadButton.setOnClickListener(this);

		}

		@Override
		public void onClick(View v)
		{
			// Upload buttons send the order index of their fixed side, front or back, not the row
			// position.
			if (v == firstUploadButton)
			{
				try
				{
					uploadController.onUploadRequested(DocLookup.docOrder.get(DocType.IDENTITY_FRONT).intValue());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (v == secondUploadButton)
			{
				try
				{
					uploadController.onUploadRequested(DocLookup.docOrder.get(DocType.IDENTITY_BACK).intValue());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (v == firstDeleteButton)
			{
				try
				{
					// The controller is told a delete has started before the request is sent. The
					// result goes to the SelectionCallback given to the task.
					uploadController.onDeleteRequested();
					// The request carries the document's key, the applicant's email and phone
					// number, in that order.
					new FormSubmitTask(callback).execute(DocLookup.docKeys.get(DocType.IDENTITY_FRONT),
							AccountDraft.getInstance().getEmail(), AccountDraft.getInstance().getPhoneNo());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (v == secondDeleteButton)
			{
				try
				{
					// Same flow as the front delete above, but with the back side's key.
					uploadController.onDeleteRequested();
					new FormSubmitTask(callback).execute(DocLookup.docKeys.get(DocType.IDENTITY_BACK),
							AccountDraft.getInstance().getEmail(), AccountDraft.getInstance().getPhoneNo());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}

		/**
		 * Returns both boxes to the empty state: blank titles, transparent hidden images, upload
		 * buttons shown and delete buttons hidden.
		 */
		public void reset()
		{
			titleView.setText("");
			firstTitleView.setText("");
			secondTitleView.setText("");
			firstImageView.setImageResource(android.R.color.transparent);
			secondImageView.setImageResource(android.R.color.transparent);
			firstImageView.setVisibility(View.GONE);
			secondImageView.setVisibility(View.GONE);
			firstDeleteButton.setVisibility(View.GONE);
			secondDeleteButton.setVisibility(View.GONE);
			firstUploadButton.setVisibility(View.VISIBLE);
			secondUploadButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds an address-type row. Unlike the identity row, its document type comes from the row's
	 * current position in items.
	 */
	private class SingleBoxHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private SelectionCallback callback = null;
		private ActionCallback uploadController = null;

		private LinearLayout container = null;
		private TextView titleView = null;
		private TextView messageView = null;
		private AutoResizeRectangleLayout resizeBox = null;
		private ImageView imageView = null;
		private ImageButton deleteButton = null;
		private Button uploadButton = null;

		public SingleBoxHolder(View v, SelectionCallback callback, ActionCallback uploadController)
		{
			super(v);
			this.callback = callback;
			this.uploadController = uploadController;

			container = (LinearLayout) v.findViewById(AppResources.IdRes.layout_row_file_upload_single_box);
			titleView = (TextView) v.findViewById(AppResources.IdRes.tv_file_upload_box_title);
			messageView = (TextView) v.findViewById(AppResources.IdRes.tv_file_upload_box_msg);
			resizeBox = (AutoResizeRectangleLayout) v.findViewById(AppResources.IdRes.layout_file_upload_box_autoresizerectangle);
			imageView = (ImageView) v.findViewById(AppResources.IdRes.iv_file_upload_box);
			deleteButton = (ImageButton) v.findViewById(AppResources.IdRes.ib_file_upload_box_delete);
			deleteButton.setOnClickListener(this);
			uploadButton = (Button) v.findViewById(AppResources.IdRes.btn_file_upload_box_upload);
			uploadButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (v == uploadButton)
			{
				try
				{
					// getAdapterPosition gives the row's position when clicked. A holder no longer
					// bound makes items.get throw, which is caught and logged.
					uploadController.onUploadRequested(DocLookup.docOrder.get(items.get(getAdapterPosition())).intValue());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (v == deleteButton)
			{
				try
				{
					uploadController.onDeleteRequested();
					// Sends the key of this row's type, with the applicant's email and phone
					// number, to the result callback.
					new FormSubmitTask(callback).execute(DocLookup.docKeys.get(items.get(getAdapterPosition())),
							AccountDraft.getInstance().getEmail(), AccountDraft.getInstance().getPhoneNo());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Clears the row to its empty state before it is bound again.
		 */
		public void reset()
		{
			titleView.setText("");
			messageView.setText("");
			imageView.setImageResource(android.R.color.transparent);
			deleteButton.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			uploadButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the trailing message row; it has no buttons and takes no clicks.
	 */
	private class MessageHolder extends RecyclerView.ViewHolder
	{
		private TextView messageView = null;

		public MessageHolder(View v)
		{
			super(v);
			messageView = (TextView) v.findViewById(AppResources.IdRes.tv_message);
		}
	}

}
