/*
 * Drives a product search from an AutoCompleteTextView. setAutoCompleteText stores the view,
 * context and activity and must run first, since every listener and the task read those fields.
 * The listeners show a clear icon and pop the fragment back stack when the text drops below three
 * characters. The keyboard search action starts recuperaProdutos, which fetches matches through
 * ManipulaServicos off the UI thread and fills the shared name and Produto lists. It then shows
 * them in a ListFragment that replaces the rlBanners container.
 */
package br.com.welrenix.better.ultrafarma.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.welrenix.better.ultrafarma.ListFragment;
import br.com.welrenix.better.ultrafarma.R;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.services.ManipulaServicos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderHelper {

	Activity actLocal;

	/** Inicia a instância da lista de ofertas */
	ArrayList<String> listaOfertasString = new ArrayList<String>();
	/**
	 * doInBackground points this at the same list object as listaOfertasString, so after a search,
	 * clearing either one empties both.
	 */
	ArrayList<String> listaOfertasStringResult = new ArrayList<String>();
	
	/** Inicia a instância da lista de objects de produtos */
	ArrayList<Produto> listaProdutos = new ArrayList<Produto>();

	Context ctxUltra;
	
	AutoCompleteTextView edtBuscaProduto;

	public HeaderHelper() {
	}
	
	/** Controla se a DetailPage está sendo exibida */
	boolean detailPage = false;
	ArrayAdapter<String> adapter;
	
	public void setAutoCompleteText(AutoCompleteTextView autoComplete, Context ctx, Activity act)
	{
		edtBuscaProduto = autoComplete;
		
		ctxUltra = ctx;
		
		actLocal = act;
		
		edtBuscaProduto.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		autoCompleteTextView();
	}

	public void autoCompleteTextView()
	{
		// value is always empty, so the right drawable starts null and the clear icon appears only
		// after the text changes.
		String value = "";
		
		edtBuscaProduto.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.presence_online, 0, 0, 0);
		// x is the clear icon. setCompoundDrawables needs explicit bounds, unlike the
		// WithIntrinsicBounds call above.
		final Drawable x = ctxUltra.getResources().getDrawable(android.R.drawable.presence_offline);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		edtBuscaProduto.setCompoundDrawables(null, null, value.equals("") ? null : x, null);

		edtBuscaProduto.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable, so taps act only while the clear icon is shown.
				if (edtBuscaProduto.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// A tap counts as hitting the icon when it lands right of width minus right
				// padding minus icon width. Example: 600 − 16 − 48 = 536, so x > 536 clears.
				// Returning false keeps the view's normal touch handling.
				if (event.getX() > edtBuscaProduto.getWidth() - edtBuscaProduto.getPaddingRight() - x.getIntrinsicWidth()) {
					// Clearing the text fires onTextChanged, which hides the icon and pops the
					// back stack because the length is then 0.
					edtBuscaProduto.setText("");
					edtBuscaProduto.setCompoundDrawables(null, null, null, null);
				}
				return false;
			}
		});


		edtBuscaProduto.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// isPerformingCompletion is true while a dropdown choice replaces the text, so
				// that case only keeps the dropdown open.
				if (edtBuscaProduto.isPerformingCompletion()) {
					edtBuscaProduto.showDropDown();
				} else {
					edtBuscaProduto.setCompoundDrawables(null, null, edtBuscaProduto.getText().toString().equals("") ? null : x, null);
					
					// On every change that leaves fewer than 3 characters, the top back-stack
					// entry is popped, then an empty transaction is pushed onto the back stack.
					if (edtBuscaProduto.getText().toString().length()<3)
					{
						actLocal.getFragmentManager().popBackStack();
						FragmentTransaction ft = actLocal.getFragmentManager().beginTransaction();
						ft.addToBackStack(null);
						ft.commit();
					}
				}
			}
		});


		edtBuscaProduto.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				boolean handled = false;
				// Returning false for short text lets the default editor action proceed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (edtBuscaProduto.getText().toString().length() < 3)
					{
						handled = false;
						Toast.makeText(actLocal, "Necessário ao menos 3 (três) letras para a busca.", 2000).show();
					}else{
						// A fresh task per search, since an AsyncTask instance can execute only
						// once.
						new recuperaProdutos().execute();
						handled = true;
					}
				}
				return handled;
			}

		});

		/** Trata o evento de click no Item */
		edtBuscaProduto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}
	
	public class recuperaProdutos extends AsyncTask<String, Void, String> {
		
		ProgressDialog progDialog;
		@Override
		protected void onPreExecute() {

			progDialog = ProgressDialog.show(ctxUltra,  ctxUltra.getString(R.string.fixo_Aguarde), ctxUltra.getString(R.string.fixo_CarregandoOfertas));
			progDialog.setIcon(android.R.drawable.ic_dialog_info);
		}
		
		@Override
		protected String doInBackground(String... params) {

			ManipulaServicos wservice = new ManipulaServicos();
			
			JSONObject produto = null;
			
			listaProdutos.clear();
			listaOfertasString.clear();
			listaOfertasStringResult.clear();

			Log.i("ProdutoBuscado", "Produto = " + edtBuscaProduto.getText().toString());
			JSONArray produtos = wservice.recuperaProdutoPorDescricao(edtBuscaProduto.getText().toString());

			// If getJSONObject fails, produto stays an empty object and getString throws, so the
			// entry is skipped. Each entry is added to both lists only after both fields are read,
			// which keeps names and products aligned by index.
			for (int index=0; index < produtos.length(); index++) {
				
				produto = new JSONObject();
				Produto produtoEncontrado = new Produto();

				try {
					produto = produtos.getJSONObject(index);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					produtoEncontrado.setNome(produto.getString("Descricao"));
					// The Java literal "\\/" is backslash-slash, so escaped slashes in the link
					// become plain slashes.
					produtoEncontrado.setLink(produto.getString("Link").replace("\\/", "/"));
					listaProdutos.add(produtoEncontrado);
					listaOfertasString.add(produto.getString("Descricao"));
				} catch (JSONException e) {
					Log.i("AGM Teste", "Erro ao inserir");
					e.printStackTrace();
				}
			}
			listaOfertasStringResult = listaOfertasString;
			Log.i("listaOfertasStringResult", "String = " + listaOfertasStringResult.toString());
			
			// onPostExecute reads the shared lists, not this string.
			return listaOfertasString.toString();

		}
		
		@Override
		protected void onPostExecute(String result) { 

			progDialog.dismiss();
			
			// An empty result shows the not-found message but still replaces the container with an
			// empty list.
			if (listaOfertasString.size() == 0)
			{
				Toast.makeText(ctxUltra, ctxUltra.getResources().getString(R.string.msg_Produto_Nao_Encontrado), Toast.LENGTH_LONG).show();
			}
			// The previous entry is popped, then the list is placed in rlBanners under tag "LISTA"
			// and added to the back stack.
			actLocal.getFragmentManager().popBackStack();
			FragmentTransaction ft = actLocal.getFragmentManager().beginTransaction();
			ListFragment listFragment = new ListFragment();
			listFragment.setOfertas(listaOfertasString);
			listFragment.setProdutos(listaProdutos);
			ft.replace(R.id.rlBanners, listFragment, "LISTA");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
}
