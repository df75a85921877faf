/*
 * Read-only holder for one tide entry. The date stays as text and is never parsed here, so readers
 * apply the format themselves.
 */
package net.dalmevia.Playas;

/**
 * A tide: date as "dd/MM/yy hh:mm", level in metres and type ("p" high, "b" low).
 */
public class Tide {
	private String date;
	private float level;
	private String type;
	
	public Tide(String date, float level, String type)
	{
		this.date = date;
		this.level = level;
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public float getLevel() {
		return level;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "Tide [date=" + date + ", level=" + level + ", type=" + type + "]";
	}
}
