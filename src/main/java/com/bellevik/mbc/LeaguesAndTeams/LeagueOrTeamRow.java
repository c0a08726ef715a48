/*
 * Mutable holder for one league or team entry: display text, an image URL or bitmap, the object
 * type, and two flags. The selected flag drives multi-select in the RecyclerView adapter, and
 * added gives the list adapter its default mark. Setters only assign values, so unset strings stay
 * null and flags start false.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import android.graphics.Bitmap;

import com.bellevik.mbc.ObjectModels.LeaguesAndTeams.LeagueOrTeam;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;

public class LeagueOrTeamRow 
{
	/**
	 * Kept as a long; the adapters turn it into a String before database lookups and deletes.
	 */
	private long objectId;
	private boolean selected;
	private String name;
	private String subtitle;
	private String imageUrl;
	private boolean added;
	
	private GetLeagueOrTeamRequest.eApplicationObjectType objectType;
	private LeagueOrTeam leagueOrTeam;
	
	/**
	 * Shown by LeagueOrTeamAdapter for unselected rows, while the list adapter loads its image
	 * from imageUrl instead.
	 */
	private Bitmap icon;
	
	public void setObjectId(long objectId) 
	{
		this.objectId = objectId;
	}
	void setIcon(Bitmap icon) 
	{
		this.icon = icon;
	}
	public void setLeagueOrTeam(LeagueOrTeam leagueOrTeam) 
	{
		this.leagueOrTeam = leagueOrTeam;
	}
	public void setObjectType(GetLeagueOrTeamRequest.eApplicationObjectType objectType) 
	{
		this.objectType = objectType;
	}
	public void setImageUrl(String imageUrl) 
	{
		this.imageUrl = imageUrl;
	}
	void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
	boolean isSelected() 
	{
		return selected;
	}
	public void setSubtitle(String subtitle) 
	{
		this.subtitle = subtitle;
	}
	public void setAdded(boolean added) 
	{
		this.added = added;
	}
	public boolean isAdded() 
	{
		return added;
	}
	public String getImageUrl() 
	{
		return imageUrl;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	Bitmap getIcon() 
	{
		return icon;
	}
	public String getSubtitle() 
	{
		return subtitle;
	}
	public long getObjectId() 
	{
		return objectId;
	}
	public String getName() 
	{
		return name;
	}	
	public GetLeagueOrTeamRequest.eApplicationObjectType getObjectType() 
	{
		return objectType;
	}
	public LeagueOrTeam getLeagueOrTeam() 
	{
		return leagueOrTeam;
	}
}
