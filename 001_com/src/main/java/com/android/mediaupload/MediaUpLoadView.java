package com.android.mediaupload;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.mediaupload.client.FtpClient;
import com.android.mediaupload.client.IFtpClientListener;
import com.android.mediaupload.service.FtpUploadInfo;

/** The task list tab: the FTP upload queue with each entry's state, and pause, resume and delete of the checked ones. */
public class MediaUpLoadView extends AMediaBaseView implements IFtpClientListener {
	private final ArrayList<FtpUploadInfo> uploads = new ArrayList<FtpUploadInfo>();
	private final ArrayAdapter<FtpUploadInfo> adapter;
	private final LinearLayout bar;
	final ImageButton pause, restore, delete;

	public MediaUpLoadView(Context context) {
		super(context);
		adapter = new ArrayAdapter<FtpUploadInfo>(context, android.R.layout.simple_list_item_multiple_choice, uploads) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				FtpUploadInfo info = getItem(position);
				row.setText(info.ftpPath.substring(info.ftpPath.lastIndexOf('/') + 1) + "  " + info.getStatusShow());
				row.setChecked(info.bChecked);
				return row;
			}
		};
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				uploads.get(position).bChecked = !uploads.get(position).bChecked;
				adapter.notifyDataSetChanged();
			}
		});
		pause = new ImageButton(context);
		restore = new ImageButton(context);
		delete = new ImageButton(context);
		pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FtpClient client = FtpClient.getInstance();
				if (client != null) {
					client.pauseUpload(checked());
				}
			}
		});
		restore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FtpClient client = FtpClient.getInstance();
				if (client != null) {
					client.restoreUpload(checked());
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FtpClient client = FtpClient.getInstance();
				if (client != null) {
					client.removeUpload(checked());
				}
			}
		});
		bar = new LinearLayout(context);
		for (ImageButton button : new ImageButton[] { pause, restore, delete }) {
			bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		main.addView(bar);
		addView(main);
		FtpClient client = FtpClient.getInstance();
		if (client != null) {
			client.addListener(this);
		}
		reload();
	}

	/** resIds[0] the bar's background, then the pause, resume and delete icons */
	void setMenuIconResId(int[] resIds) {
		bar.setBackgroundResource(resIds[0]);
		pause.setImageResource(resIds[1]);
		restore.setImageResource(resIds[2]);
		delete.setImageResource(resIds[3]);
	}

	private ArrayList<FtpUploadInfo> checked() {
		ArrayList<FtpUploadInfo> list = new ArrayList<FtpUploadInfo>();
		for (FtpUploadInfo info : uploads) {
			if (info.bChecked) {
				list.add(info);
			}
		}
		return list;
	}

	private void reload() {
		FtpClient client = FtpClient.getInstance();
		ArrayList<FtpUploadInfo> checked = checked();
		uploads.clear();
		if (client != null) {
			uploads.addAll(client.getUploadList());
		}
		for (FtpUploadInfo info : uploads) {
			info.bChecked = checked.contains(info);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setActive(boolean isActive) {
		FtpClient client = FtpClient.getInstance();
		if (client != null && isActive) {
			client.addListener(this);
			reload();
		} else if (client != null) {
			client.removeListener(this);
		}
	}

	@Override
	public ArrayList<AMenuAction> getActions() {
		return null;
	}

	@Override
	public void dispose() {
		setActive(false);
	}

	@Override
	public void reportUploadListChanged() {
		reload();
	}

	@Override
	public void reportUploadProcess(FtpUploadInfo info) {
		int index = uploads.indexOf(info);
		if (index >= 0) {
			info.bChecked = uploads.get(index).bChecked;
			uploads.set(index, info);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFtpServiceConnected() {
		reload();
	}

	@Override
	public void onFtpServiceDisconnected() {
		reload();
	}
}
