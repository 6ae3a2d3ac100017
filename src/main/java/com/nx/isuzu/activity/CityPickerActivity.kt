/*
 * A city picker screen that requests a city list through a view model, turns every division of
 * every page into an indexed CityEntity row, and shows the rows under a header. The header holds a
 * grid of fixed popular cities and the stored current city. getNetData shows a dialog and starts
 * the request; the observer in dataObserver hides the dialog and hands the converted rows to the
 * ContactAdapter. Picking a city in the list or in the header grid puts its name under the "city"
 * extra of the launching intent, returns it with result code 10 and finishes.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import com.github.promeg.pinyinhelper.Pinyin
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict
import com.nx.isuzu.R
import com.nx.isuzu.adapter.CYBChangeCityGridViewAdapter
import com.nx.isuzu.adapter.ContactAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.CityEntity
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.widget.QGridView
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.mlocationinfo.model.CityListModel
import com.nx.kv.mlocationinfo.model.CityListPageData
import com.nx.kv.mlocationinfo.viewModel.CarsFenceViewModel

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_pick_city.*

import me.yokeyword.indexablerv.IndexableAdapter
import me.yokeyword.indexablerv.IndexableHeaderAdapter

class CityPickerActivity : BaseActivity() {
    /**
     * Created lazily on first use, without synchronization, and given this activity as its view
     * when created.
     */
    private val carsFenceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsFenceViewModel::class.java).apply {
            setView(this@CityPickerActivity)
        }
    }

    private var mAdapter: ContactAdapter? = null
    private var mBannerHeaderAdapter: BannerHeaderAdapter? = null
    private var cybChangeCityGridViewAdapter: CYBChangeCityGridViewAdapter? = null


    /**
     * Fixed popular city names for the header grid, filled once by initview.
     */
    private val city = ArrayList<String>()
    /**
     * A fresh copy of city is made on each header bind; the grid click handler reads names from it
     * by position.
     */
    var list: ArrayList<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pick_city
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("城市选择")
        initview()

    }

    override fun getNetData() {
        showDialog()
        carsFenceViewModel.getCityList()
    }

    override fun dataObserver() {
        carsFenceViewModel.cityListModel.observe(this, Observer<CityListModel> {
            hideDialog()
            // mAdapter must already exist from initAdapter. A null data or pageData makes this
            // cast throw.
            mAdapter!!.setDatas(initDatas(it?.data?.pageData as ArrayList<CityListPageData>))
        })
    }

    override fun bindEvent() {
    }


    fun initAdapter() {
        mAdapter = ContactAdapter(this)
        indexableLayout.setAdapter(mAdapter!!)
        indexableLayout.setOverlayStyle_Center()

        // setup tinypinyin
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(this)))
        indexableLayout.setCompareMode(0)

        // set Banner
        val list1 = ArrayList<String>()
        // A single item gives the header exactly one content row, and that row holds the grid.
        list1.add("")
        // "↑" is the header's entry in the index bar.
        mBannerHeaderAdapter = BannerHeaderAdapter  ("↑", null, list1)
        indexableLayout.addHeaderAdapter(mBannerHeaderAdapter!!)

    }

    fun initview() {


        city.add("北京市")
        city.add("上海市")
        city.add("广州市")
        city.add("深圳市")
        city.add("武汉市")
        city.add("天津市")
        city.add("西安市")
        city.add("南京市")
        city.add("杭州市")
        city.add("成都市")
        city.add("重庆市")



        // The layout manager is set before initAdapter attaches the adapter and header.
        indexableLayout.setLayoutManager(LinearLayoutManager(this))
        initAdapter()

        onlisten()
    }


    fun onlisten() {
        mAdapter!!.setOnItemContentClickListener(object :IndexableAdapter.OnItemContentClickListener<CityEntity> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, city: CityEntity ) {
                // A negative originalPosition is treated as a header or footer row, so only data
                // rows return a result.
                if (originalPosition >= 0) {
                    L.i(city.nick)

                    // The launching intent is reused as the result data, so it keeps its own
                    // extras and gains "city".
                    var i = intent
                    i!!.putExtra("city",city.nick)
                    setResult(10,intent)
                    finish()
                } else {
                    L.showShort("选中Header/Footer:${city.nick}" + "  当前位置:$currentPosition")
                }
            }})

    }

    /**
     * Walks every division of every page in order. A null page or null divisions list adds
     * nothing, and a null division adds "". Both lists get the same name, so each entity holds it
     * twice: pages [A,B] and [C] give (A,A), (B,B), (C,C).
     */
    private fun initDatas(citys: ArrayList<CityListPageData>): List<CityEntity> {
        val data = ArrayList<CityEntity>()
        val cchild2 = ArrayList<String>()
        val cchild3 = ArrayList<String>()
        citys.run {
            for (index1 in this.indices) {
                this[index1]?.divisions?.run {
                    for (index2 in this.indices) {
                        cchild2.add(this[index2]?.name ?: "")
                        cchild3.add(this[index2]?.name ?: "")

                    }
                }
            }

        }

        cchild2.run {
            for (index21 in this.indices) {
                data.add(CityEntity(cchild2[index21], cchild3[index21]))

            }
        }
        return data


    }


    inner class BannerHeaderAdapter : IndexableHeaderAdapter<String> {
        /**
         * View type 1 marks this header's rows apart from the list rows.
         */
        private val type = 1

        constructor(index: String, indexTitle: String?, datas: List<String>) : super(index,indexTitle, datas)

        override fun getItemViewType(): Int {
            return type
        }

        override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@CityPickerActivity).inflate(R.layout.item_city_header, parent, false)
            return VH(view)
        }
        private inner class VH  (itemView: View) :RecyclerView.ViewHolder(itemView) {

            internal var headCityGridView : GridView

            internal var  itemHeaderCityDw : TextView

            init {
                // The view in the layout is a QGridView, but it is kept as a plain GridView.
                headCityGridView=itemView.findViewById<View>(R.id.item_header_city_gridview) as QGridView

                itemHeaderCityDw =itemView.findViewById<TextView>(R.id.item_header_city_dw)
            }
        }


        override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: String?) {

                val v = holder as VH
                // Each bind rebuilds list and the grid adapter from city, so the grid shows what
                // city holds at bind time.
                list  =  ArrayList()
                for (i in 0 until city.size){
                    list!!.add(city[i])
                }
                println("------------city" + "" + list!!)
                cybChangeCityGridViewAdapter = CYBChangeCityGridViewAdapter(this@CityPickerActivity, list);

                v.headCityGridView.setAdapter(cybChangeCityGridViewAdapter)
            v.headCityGridView.setOnItemClickListener { parent, view, position, id ->
                L.i("city")
                var i = intent
                // position indexes list, which is in the same order the grid adapter was built
                // from.
                i!!.putExtra("city",list!!.get(position))
                setResult(10,intent)
                finish()
            }


            // Shows the stored "currentCity", or an empty label if none is saved.
            v.itemHeaderCityDw.text = PrefUtils.get("currentCity","")

            }

    }}
