package com.galtetra.entities;

/**
 * A music track on the device: its title and the path of its file.
 */
public class Song {

	private String title;

	private String path;

	public Song(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
