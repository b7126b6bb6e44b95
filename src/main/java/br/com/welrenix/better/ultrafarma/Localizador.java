package br.com.welrenix.better.ultrafarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.welrenix.better.ultrafarma.adapter.CustomDrawerAdapter;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;
import br.com.welrenix.better.ultrafarma.helper.HeaderHelper;
import br.com.welrenix.better.ultrafarma.object.Produto;
import br.com.welrenix.better.ultrafarma.utils.Utils;

import com.facebook.appevents.AppEventsLogger;

import es.ixvatro.sdk.MSConversionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.localizador_activity)
@SuppressLint("NewApi")
public class Localizador extends Activity implements ListFragment.OnURLSelectedListener {

    @ViewById
    DrawerLayout drawer_layout_localizador;
    @ViewById
    ListView left_drawer_localizador;
    DrawerLayout mDrawerLayout;
    @ViewById
    AutoCompleteTextView edtBuscaProduto;
    @ViewById
    ImageView imgViewLupa;
    @ViewById
    LinearLayout llCorFndBtnAlertas, llCorFndBtnLocalizador, llCorFndBtnHome;

    @ViewById
    ImageView ivBgBtnLoja;

    CustomDrawerAdapter adapter;
    List<DrawerItem> dataList;

    HeaderHelper headerHelper;

    /**
     * Runs before views are injected, so only non-view state is set here. dataList must exist
     * before initialize builds the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MSConversionTracker.reportConversion(this, "YOUR_CONVERSION_ID", 1);

        headerHelper = new HeaderHelper();

        dataList = new ArrayList<DrawerItem>();

        dataList.add(new DrawerItem("Message"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @AfterViews
    void initialize() {
        // Injected view fields are usable only from this point.
        drawer_layout_localizador.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Custom ArrayAdapter with custom_drawer_item.xml view
        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        left_drawer_localizador.setAdapter(adapter);

        // CORES PARA TABBAR
        edtBuscaProduto.setTextColor(getResources().getColor(R.color.branco));
        llCorFndBtnLocalizador.setBackground(getResources().getDrawable(R.color.azul_fundo));
        ivBgBtnLoja.setBackground(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_off));

        // ATIVAR AUTOCOMPLETE DO BUSCADOR LOCALIZADOR
        headerHelper.setAutoCompleteText(this.edtBuscaProduto, this, this);
    }

    @Click(R.id.btnCodBarras)
    public void btnCodBarras() {
        // Each tab starts its target and then finishes, so tab screens do not pile up on the back
        // stack.
        LeitorCodBarras_.intent(this).start();
        finish();
    }

    @Click(R.id.btnHome)
    public void btnHome() {
        // cor de fundo da barra
        llCorFndBtnHome.setBackground(getResources().getDrawable(R.color.azul_fundo));
        getIntent();
        // CLEAR_TOP removes activities above an existing main activity in the task instead of
        // stacking another copy.
        MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        finish();
    }

    @Click(R.id.btnMeusAlertas)
    public void btnMeusAlertas() {
        MeusAlertas_.intent(this).start();
        finish();

        //cor de fundo da barra
        llCorFndBtnAlertas.setBackground(getResources().getDrawable(R.color.azul_fundo));
    }

    @Click(R.id.btnLojaVirtual)
    public void btnLojaVirtual() {
        LojaVirtual_.intent(this).urlExtra("http://www.loja.example").start();
        finish();
        // cor de fundo da barra
        ivBgBtnLoja.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_icon_loja_bg_on));
    }

    @Click(R.id.btnMais)
    public void btnMais() {
        open();
    }

    @Click(R.id.imgBtnGoogleMaps)
    public void imgBtnGoogleMaps() {
        // geo:0,0 with q= makes a maps app search the query text instead of fixed coordinates.
        String uri = String.format(Locale.ENGLISH, "geo:0,0?q=Loja Exemplo - Rua Exemplo, 100 - Centro Cidade Exemplo - XX");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    public void open() {
        drawer_layout_localizador.openDrawer(left_drawer_localizador);
    }

    @Override
    public void onURLSelected(String URL, ArrayList<String> ofertas, ArrayList<Produto> produtos) {

        // ofertas and produtos must be index-aligned. If URL is not in ofertas, indexOf returns -1
        // and get throws.
        int index = ofertas.indexOf(URL);
        Produto produtoBusca = produtos.get(index);

        String linkFormat = Utils.tratarLinkOferta(produtoBusca.getLink());
        // Unlike the tab buttons, this does not finish, so Back returns here.
        LojaVirtual_.intent(Localizador.this).urlExtra(linkFormat).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an app activation on every resume, using the app id from resources.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

}
