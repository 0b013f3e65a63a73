/*
 * Group summary with a boxed groupId that may be null, a name, a logo, two counts and an admin
 * flag.
 */
package com.fenvolin.qualator.buyer.model;

public class PersonGroupInfo {

    public Long groupId;

    public String groupName;

    public int experienceCount;

    public int groupStateCount;

    public String groupLogo;

    public boolean whetherAdmin;

}
