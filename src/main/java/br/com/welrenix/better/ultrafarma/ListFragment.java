/*
 * Shows the offer strings as a tappable list and hands a tap to the hosting activity. The host
 * fills ofertas and produtos through the setters, and onActivityCreated then wraps ofertas in an
 * adapter. A tap sends the chosen string, together with both lists, to the activity through
 * OnURLSelectedListener.
 */
package br.com.welrenix.better.ultrafarma;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.welrenix.better.ultrafarma.object.Produto;

import java.util.ArrayList;

/** Lista das ofertas encontradas pela busca do cabeçalho (HeaderHelper) */
public class ListFragment extends android.app.ListFragment {

	/**
	 * The hosting activity must implement this, because onListItemClick casts getActivity() to it.
	 */
	public interface OnURLSelectedListener {
		void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos);
	}

	ArrayList<String> ofertas = new ArrayList<String>();
	ArrayList<Produto> produtos = new ArrayList<Produto>();

	/**
	 * Call this before onActivityCreated: the adapter is built from the list held at that moment,
	 * and a later call only replaces the field, not the adapter's list.
	 */
	public void setOfertas(ArrayList<String> ofertas) {
		this.ofertas = ofertas;
	}

	public void setProdutos(ArrayList<Produto> produtos) {
		this.produtos = produtos;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row shows one string from ofertas in the spinner_item layout, so a row's position
		// is its index in ofertas.
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, ofertas));
	}

	/**
	 * position indexes ofertas, so tapping row 2 sends ofertas.get(2) as the URL; an activity
	 * without the listener makes the cast throw ClassCastException.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((OnURLSelectedListener) getActivity()).onURLSelected(ofertas.get(position), ofertas, produtos);
	}
}
