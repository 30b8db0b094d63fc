/*
 * Maps int codes to course floor kinds; fromCode returns UNKNOWN for any code it does not list.
 */
package com.lantelor.xiaozaokjmain.course.floor;

public enum CourseFloor {
	/**
	 * Holds Integer.MIN_VALUE, which fromCode also turns into UNKNOWN through its default branch,
	 * as it does for any other unlisted code, such as 2.
	 */
	UNKNOWN(Integer.MIN_VALUE),
	TECHNICS_VIDEO_FLOOR(1),
	FREE_COURSE_FLOOR(3),
	EXCELLENT_COURSE_FLOOR(5),
	;

	final int code;

	CourseFloor(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static CourseFloor fromCode(int code) {
		switch (code) {
			case 1:
				return TECHNICS_VIDEO_FLOOR;
			case 3:
				return FREE_COURSE_FLOOR;
			case 5:
				return EXCELLENT_COURSE_FLOOR;
			default:
				return UNKNOWN;
		}
	}
}
