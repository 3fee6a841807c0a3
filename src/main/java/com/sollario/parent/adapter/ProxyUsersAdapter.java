/*
 * Lists provinces, each row showing the province name above a grid of that province's agents.
 * Every getView call builds a new ProxyUserListAdapter for the row's province and sets it on the
 * row's MyGridView. Because of this, a recycled row never keeps the previous province's agents. A
 * missing or empty agent list is passed down as null, which the inner adapter shows as zero cells.
 */
package com.sollario.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.parent.R;
import com.sollario.parent.model.ProxyUserBean;
import com.sollario.parent.widget.MyGridView;

import java.util.List;

public class ProxyUsersAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Provinces shown as rows, stored by reference; null gives zero rows.
     */
    private List<ProxyUserBean.ProxyUserData.Provinces> provinces;
    
    public ProxyUsersAdapter(Context mContext)
    {
        super();
        this.mContext = mContext;
    }


    public void setProvinces(List<ProxyUserBean.ProxyUserData.Provinces> provinces) 
    {
        this.provinces = provinces;
    }

    @Override
    public int getCount()
    {
        return provinces != null ? provinces.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return provinces !=null ? provinces.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.proxy_users_list, null);
            vh = new ViewHolder();
            vh.tvProxyUserName = (TextView)convertView.findViewById(R.id.tv_proxy_user_name);
            vh.gvProxyUserList = (MyGridView)convertView.findViewById(R.id.gv_proxy_user_list);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder)convertView.getTag();
        }
        
        // getCount returns zero for a null list, so provinces is non-null whenever a row is
        // requested.
        ProxyUserBean.ProxyUserData.Provinces province = provinces.get(position);
        
        if (province.name == null) 
        {
            vh.tvProxyUserName.setText("");
        }
        else 
        {
            vh.tvProxyUserName.setText(province.name);
        }
        // A new inner adapter is created on every bind and replaces the one the recycled grid had.
        ProxyUserListAdapter proxyUserListAdapter = new ProxyUserListAdapter(mContext);
        
        // Null and empty are treated alike; both reach the inner adapter as null and give zero
        // cells.
        if (province.agents == null || province.agents.size() < 1) 
        {
            proxyUserListAdapter.setAgents(null);
        }
        else 
        {
            proxyUserListAdapter.setAgents(province.agents);
        }
        vh.gvProxyUserList.setAdapter(proxyUserListAdapter);
        
        return convertView;
    }
    
    class ViewHolder {  
        TextView tvProxyUserName;
        MyGridView gvProxyUserList;
    } 

}
