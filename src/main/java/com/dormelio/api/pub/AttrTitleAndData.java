/*
 * One titled property list inside a message; overview renders the title and every property,
 * indented.
 */
package com.dormelio.api.pub;

import com.dormelio.pub.util.WfProperties;

//点属性列表项
public class AttrTitleAndData{
    public String title;
    public WfProperties data=new WfProperties();

    public String overview(){
        return "title "+title+" and datalist: \n"+data.listAllProperties("  ");
    }
}
