/*
 * Builds the rows of the video list from four parallel arrays indexed by position: file name, two
 * description strings and full video path. Each row shows a thumbnail that opens the player with
 * names derived from that path, and a delete button that, after confirmation, removes the video
 * and its sibling files. After a delete it restarts the list activity so the rows are read again
 * from disk. Every derived name drops the last four characters, a dot and a three-letter
 * extension, and appends a new suffix.
 */
package com.quatetro.timelapsecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class LoadArrayAdapter extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * Parallel arrays: each row reads all four at the same position, so each must be at least as
     * long as title.
     */
    private final String[] title;
    private final String[] desc1;
    private final String[] desc2;
    private final String[] filepath;

    public LoadArrayAdapter(Activity context, String[] title, String[] desc1, String[] desc2,String[] filepath) {
        // title becomes the adapter's backing list, so the row count follows its length.
        super(context, R.layout.row_layout, title);
        this.context = context;
        this.title = title;
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.filepath = filepath;
    }

    /**
     * Each getView call inflates a fresh row and a fresh holder; convertView is not read and the
     * holder is not stored on the row.
     */
    static class ViewHolder {
        protected TextView tvTitle;
        protected TextView tvDesc1;
        protected TextView tvDesc2;
        protected ImageView imgThumbnail;
        protected ImageButton btnDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("MyarrayAdapter","Create new");
        LayoutInflater inflater = context.getLayoutInflater();
        final View rowView = inflater.inflate(R.layout.row_layout, null, true);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvTitle = rowView.findViewById(R.id.tvFileName);
        viewHolder.tvDesc1 = rowView.findViewById(R.id.tvFileSize);
        viewHolder.tvDesc2 = rowView.findViewById(R.id.tvFileDuration);
        viewHolder.imgThumbnail = rowView.findViewById(R.id.Thumbnail);
        viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For path /x/VDO_7.mpg this gives /x/VDO_7.INF, and title VDO_7.mpg gives table
                // name TB_7; replace changes every VDO_ in the name.
                String dbname = filepath[position].substring(0, filepath[position].length() - 4) + ".INF";
                String tbname = title[position].substring(0, title[position].length() - 4).replace("VDO_", "TB_");

                Intent intent = new Intent(context, VideoPlayer.class);
                intent.putExtra("filename", filepath[position]);
                intent.putExtra("dbname", dbname);
                intent.putExtra("tbname", tbname);
                context.startActivity(intent);
            }
        });
        viewHolder.btnDelete = rowView.findViewById(R.id.btndelete);
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Nothing is deleted until the user confirms; the file name is shown in
                    // brackets above the message.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.dialog_title_confirm_dialog))
                            .setMessage("[" + title[position] + "]" + "\n" + context.getResources().getString(R.string.dialog_msg_delete_item_hist))
                            .setPositiveButton(context.getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File vdofile = new File(filepath[position]);
                                    File pngfile = new File(filepath[position].substring(0, filepath[position].length() - 4) + ".PNG");
                                    File dbfile = new File(filepath[position].substring(0, filepath[position].length() - 4) + ".INF");
                                    File dbjfile = new File(filepath[position].substring(0, filepath[position].length() - 4) + ".INF-journal");
                                    // Each delete's result is ignored, so a missing PNG, INF or
                                    // journal file is passed over without notice.
                                    vdofile.delete();
                                    pngfile.delete();
                                    dbfile.delete();
                                    dbjfile.delete();

                                    Toast.makeText(context, context.getResources().getString(R.string.text_historydeleted), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    // The arrays are fixed, so starting a new list screen and
                                    // finishing the hosting activity is what makes the deleted row
                                    // disappear.
                                    Intent refresh = new Intent(context, VDOListActivity.class);
                                    context.startActivity(refresh);
                                    context.finish();
                                }
                            }).setNegativeButton(context.getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                } catch (Exception ex) {
                    // Failures while building or showing the dialog are only printed; the row
                    // stays as it was.
                    ex.printStackTrace();
                }
            }
        });

        viewHolder.tvTitle.setText(title[position]);
        viewHolder.tvDesc1.setText(desc1[position]);
        viewHolder.tvDesc2.setText(desc2[position]);
        // MICRO_KIND is used only when the PNG gives no bitmap and a frame must be taken from the
        // video.
        viewHolder.imgThumbnail.setImageBitmap(createThumbnailFromPath(filepath[position], MediaStore.Video.Thumbnails.MICRO_KIND));

        return rowView;
    }

    /**
     * Tries three sources in order: the sibling .PNG scaled and centre-cropped to 72 by 72, a
     * frame from the video itself, then the notfound drawable. A missing PNG makes decodeFile
     * return null, and extractThumbnail then returns null too, which moves on to the next source.
     */
    private Bitmap createThumbnailFromPath(String filePath, int type) {
        String pngfile = filePath.substring(0, filePath.length() - 4) + ".PNG";
        Bitmap thumbImage = BitmapFactory.decodeFile(pngfile);
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(thumbImage, 72, 72);

        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, type);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notfound);
            }
        }

        return bitmap;
    }

}
