/*
 * Shows a list of agents, one row each with city, name and contact phone. setAgents supplies the
 * list, which may be null, and getView reads from it for each row; a null list gives zero rows.
 * ProxyUsersAdapter creates one of these for each province row and passes in that province's
 * agents.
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

import java.util.List;

public class ProxyUserListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Agents shown as rows, stored by reference; null means an empty list.
     */
    private List<ProxyUserBean.ProxyUserData.Provinces.Agents> agents;
    
    public ProxyUserListAdapter(Context mContext)
    {
        super();
        this.mContext = mContext;
    }


    public void setAgents(List<ProxyUserBean.ProxyUserData.Provinces.Agents> agents) 
    {
        // Only the reference is replaced. ProxyUsersAdapter calls this before attaching the
        // adapter, so no refresh is needed there.
        this.agents = agents;
    }

    @Override
    public int getCount()
    {
        return agents != null ? agents.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return agents !=null ? agents.get(position) : null;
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
        
        // Child views are looked up once per inflated row and kept in the holder stored as the
        // row's tag.
        if(convertView==null)
        {
            convertView=LayoutInflater.from(mContext).inflate(R.layout.proxy_user_list_item, null);
            vh= new ViewHolder();
            vh.tvProxyUserCounty=(TextView)convertView.findViewById(R.id.tv_proxy_user_county);
            vh.tvProxyUserCompny=(TextView)convertView.findViewById(R.id.tv_proxy_user_company);
            vh.tvProxyUserPhone=(TextView)convertView.findViewById(R.id.tv_proxy_user_phone);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder)convertView.getTag();
        }
        // getCount is zero for a null list, so agents is non-null whenever a row is requested.
        ProxyUserBean.ProxyUserData.Provinces.Agents agent = agents.get(position);
        
        // Each field is set even when its value is null, so a recycled row never shows the
        // previous agent's text.
        if (agent.name == null) 
        {
            vh.tvProxyUserCompny.setText("");
        }
        else 
        {
            vh.tvProxyUserCompny.setText(agent.name);
        }
        if (agent.city == null) 
        {
            vh.tvProxyUserCounty.setText("");
        }
        else 
        {
            vh.tvProxyUserCounty.setText(agent.city);
        }
        if (agent.linkPhone == null) 
        {
            vh.tvProxyUserPhone.setText("");
        }
        else 
        {
            // Prefixing an empty string turns linkPhone into its string form before it reaches
            // setText.
            vh.tvProxyUserPhone.setText("" + agent.linkPhone);
        }
        
        return convertView;
    }
    
    class ViewHolder {  
        TextView tvProxyUserCounty;
        TextView tvProxyUserCompny;
        TextView tvProxyUserPhone;
    } 

}
