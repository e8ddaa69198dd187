/*
 * Lets the user pick alarm types and saves the choice as a filter. onCreate parses the previous
 * choice from the "ReturnExceptionTypeModel" preference and starts AsyncExceptionType to fetch the
 * current types. Its onPostExecute copies saved IsCheck flags onto fetched items with the same
 * Type and gives the model to the adapter. The tick button turns the checked Types into a
 * comma-separated string, stores it as "Exclude" with the whole model as JSON, and closes the
 * screen.
 */
package www.ZKXT.istartracker.com.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Adapter.ExceptionTypeListAdapter;
import www.ZKXT.istartracker.com.Logic.ExceptionTypeDAL;
import www.ZKXT.istartracker.com.Model.ReturnExceptionTypeModel;
import www.ZKXT.istartracker.com.R;
import www.ZKXT.istartracker.com.Utils.Constant;
import www.ZKXT.istartracker.com.Utils.ResolveData;
import www.ZKXT.istartracker.com.Utils.SwipeBackActivity;
import www.ZKXT.istartracker.com.Utils.ToolsClass;

public class ExceptionTypeListActivity extends SwipeBackActivity {
	private Context context;
	private SharedPreferences globalVariablesp;
	
	private ImageView main_title_button_left;
	private ImageView main_title_button_right;
	private TextView main_title_textview_left;
	
	private AsyncExceptionType asyncExceptionType;
	/**
	 * Built with SQLDateSerializer so java.sql.Date fields are written through their toString
	 * form.
	 */
	private Gson gson;
	private ExceptionTypeDAL exceptionTypeDAL;
	/**
	 * Model shown by the adapter and written on save. It starts as a new empty model and is
	 * replaced by the fetched one only on State_0.
	 */
	private ReturnExceptionTypeModel returnExceptionTypeModel; 
	/**
	 * The last saved selection, used only to restore check marks onto freshly fetched types.
	 */
	private ReturnExceptionTypeModel saveReturnExceptionTypeModel; 
	
	private ListView exceptiontype_ListView;
	private ExceptionTypeListAdapter exceptionTypeListAdapter;
	
	
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_type_list);
		this.context=this;
		globalVariablesp=ExceptionTypeListActivity.this.getSharedPreferences("globalVariablesp", MODE_PRIVATE);
		 gson = new GsonBuilder()
        .registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG)
        .create();
        exceptionTypeDAL=new ExceptionTypeDAL();
        asyncExceptionType=new AsyncExceptionType();
        returnExceptionTypeModel=new ReturnExceptionTypeModel();
        saveReturnExceptionTypeModel=new  ResolveData().returnReturnExceptionTypeModel(globalVariablesp.getString("ReturnExceptionTypeModel",""));
        
		getView();
		asyncExceptionType=new AsyncExceptionType();
		asyncExceptionType.executeOnExecutor(Executors.newCachedThreadPool());	
	    // The dialog is shown after the task starts; getView has already built it.
	    progressDialog.show();	
	}
	
	private void getView()
	{
		ToolsClass toolClass=new ToolsClass();
		progressDialog=toolClass.createLoadingDialog(ExceptionTypeListActivity.this, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling skips onPostExecute, so the list keeps its empty starting model.
				asyncExceptionType.cancel(true);//取消异步线程
			}
		});
		
		main_title_button_left=(ImageView)this.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.mipmap.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExceptionTypeListActivity.this.finish();
				
			}
		});
		main_title_textview_left=(TextView)this.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.ExceptionTypeList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		
		
		main_title_button_right=(ImageView)this.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.mipmap.app_tick);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the string and the JSON reflect whatever the model holds at the moment of
				// the tap, including check changes made through the adapter.
				String exclude=setExclude();
				Log.i("ExceptionTypeListAdapter", exclude);
				// commit writes before finish, so ExcdeptionListActivity's onResume reads the new
				// "Exclude" value.
				globalVariablesp.edit().putString("ReturnExceptionTypeModel",gson.toJson(returnExceptionTypeModel)).putString("Exclude",exclude).commit();
				ExceptionTypeListActivity.this.finish();
				
			}
		});
		exceptiontype_ListView=(ListView)findViewById(R.id.Exceptiontype_ListView);
		exceptionTypeListAdapter=new ExceptionTypeListAdapter(context, returnExceptionTypeModel);
		exceptiontype_ListView.setAdapter(exceptionTypeListAdapter);
		
	}
	/**
	 * Joins the Type of each checked item in list order. For example, Types 1 (checked), 2
	 * (unchecked) and 5 (checked) give "1,5", and no checked item gives "".
	 */
	private String setExclude()
	{
		String ExceptionString="";
		for (int i = 0; i < returnExceptionTypeModel.Items.size(); i++) {
			if(returnExceptionTypeModel.Items.get(i).IsCheck)
			{
				// The empty string marks the first hit, so no leading comma is written.
				if("".equals(ExceptionString))
				{
					ExceptionString=ExceptionString+returnExceptionTypeModel.Items.get(i).Type;
				}
				else 
				{
					ExceptionString=ExceptionString+","+returnExceptionTypeModel.Items.get(i).Type;
				}
				
			}
		}
		
		return ExceptionString;
	}
	/**
	 * Writes a java.sql.Date as its toString text. The adapter is registered only for that exact
	 * class.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date>
    {
        @Override
        public JsonElement serialize(Date src, Type arg1, JsonSerializationContext arg2)
        {
            return new JsonPrimitive( src.toString());
        }
    }
	class AsyncExceptionType extends AsyncTask<Integer, String, String>
	{

		@Override
		protected String doInBackground(Integer... params) {
			exceptionTypeDAL=new ExceptionTypeDAL();
			return exceptionTypeDAL.ExceptionType();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("NetworkError"))
			{
				// Any state other than State_0 leaves the adapter on its empty model, while the
				// dialog is still dismissed.
				if(exceptionTypeDAL.returnState()==Constant.State_0)
				{
					returnExceptionTypeModel=exceptionTypeDAL.returnReturnExceptionTypeModel();
					try {
						// Any exception thrown while restoring checks is printed, and the adapter
						// still gets the fetched list with the checks restored so far.
						if(saveReturnExceptionTypeModel.Items.size()>0)
						{
							for (int i = 0; i < saveReturnExceptionTypeModel.Items.size(); i++) {
								for (int j = 0; j < returnExceptionTypeModel.Items.size(); j++) {
									// Every fetched item whose Type equals a saved one takes the
									// saved IsCheck. Types missing from the saved model keep the
									// flag they were fetched with.
									if(saveReturnExceptionTypeModel.Items.get(i).Type==returnExceptionTypeModel.Items.get(j).Type)
									{
										returnExceptionTypeModel.Items.get(j).IsCheck=saveReturnExceptionTypeModel.Items.get(i).IsCheck;
									}
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					exceptionTypeListAdapter.updateListView(returnExceptionTypeModel);
				}
			}
			else
			{
				Toast.makeText(context,context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
		
	}

}
