/*
 * Shows exception types from a ReturnExceptionTypeModel as rows with a name and a check box. Each
 * box's state is written back into the model's IsCheck flag, so the model itself holds the user's
 * selection. The displayed name is Name when the device language ends with zh and EN_Name
 * otherwise. updateListView swaps the whole model and redraws.
 */
package www.ZKXT.istartracker.com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

import www.ZKXT.istartracker.com.Model.ReturnExceptionTypeModel;
import www.ZKXT.istartracker.com.R;

public class ExceptionTypeListAdapter extends BaseAdapter {
    private Context mContext;
    //数据源
    private ReturnExceptionTypeModel returnExceptionTypeModel=null;
    private Gson gson;
    public ExceptionTypeListAdapter(Context mContext,ReturnExceptionTypeModel returnExceptionTypeModel) {
        this.mContext = mContext;
        this.returnExceptionTypeModel = returnExceptionTypeModel;
        // java.sql.Date values are serialized through SQLDateSerializer; other dates use the
        // DateFormat.LONG style.
        gson = new GsonBuilder().registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer())
                .setDateFormat(DateFormat.LONG)
                .create();
    }

    /**
     * Writes a java.sql.Date as its toString form, which for that class is yyyy-mm-dd date text.
     */
    public class SQLDateSerializer implements JsonSerializer<Date>
    {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
        {
            return new JsonPrimitive(src.toString());
        }
    }

    @Override
    public int getCount() {
        // Items must be non-null; its size is the row count.
        return returnExceptionTypeModel.Items.size();
    }
    @Override
    public Object getItem(int position) {
        return returnExceptionTypeModel.Items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public void updateListView(ReturnExceptionTypeModel returnExceptionTypeModel) {
        this.returnExceptionTypeModel = returnExceptionTypeModel;
        notifyDataSetChanged();
    }
    /*ItemView的缓存，是优化控制！*/
    static final class ItemView{
        TextView ExteptionTypeName;
        CheckBox ExteptionType_CheckBox;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemView iv = null;
        if (convertView == null) {
            // 初始化ItemView，设置缓存
            iv = new ItemView();
            // 转换layout
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.exceptiontypelist_item_view, null);
            iv.ExteptionTypeName=(TextView)convertView.findViewById(R.id.ExteptionTypeName);
            iv.ExteptionType_CheckBox=(CheckBox)convertView.findViewById(R.id.ExteptionType_CheckBox);
            convertView.setTag(iv);
        }else{
            iv = (ItemView) convertView.getTag();
        }

        // 设置内容
        iv.ExteptionType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured at each bind, so the flag written belongs to the row this
                // view currently shows.
                returnExceptionTypeModel.Items.get(position).IsCheck=isChecked;
            }
        });
        // getLanguage returns a language code such as zh, so a Chinese locale picks Name and any
        // other language picks EN_Name.
        if(mContext.getResources().getConfiguration().locale.getLanguage().endsWith("zh")){
            iv.ExteptionTypeName.setText(returnExceptionTypeModel.Items.get(position).Name);
        }else{
            iv.ExteptionTypeName.setText(returnExceptionTypeModel.Items.get(position).EN_Name);
        }
        iv.ExteptionType_CheckBox.setChecked(returnExceptionTypeModel.Items.get(position).IsCheck);
        return convertView;
    }
}
