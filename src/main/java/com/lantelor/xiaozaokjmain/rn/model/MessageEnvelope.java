/*
 * Mutable bean tree describing a chat-style message. The envelope holds a body with an id, a time
 * and a sender; the sender holds profile fields, boolean flags, honor type numbers and a content
 * object with a numeric type and an untyped value. Each level is a static nested class with an
 * implicit no-argument constructor and getter and setter pairs.
 */
package com.lantelor.xiaozaokjmain.rn.model;

import com.lantelor.xiaozaokjmain.module.PayMarker;

import java.util.List;

public class MessageEnvelope implements PayMarker {

	private MessageBody body;

	public MessageBody getBody() {
		return body;
	}

	public void setBody(MessageBody body) {
		this.body = body;
	}

	/**
	 * Static nesting lets a MessageBody be created without an enclosing MessageEnvelope instance.
	 */
	public static class MessageBody implements PayMarker {

		private Long mid;
		private MessageSender msg;
		private Long time;

		public Long getMid() {
			return mid;
		}

		public MessageSender getMsg() {
			return msg;
		}

		public Long getTime() {
			return time;
		}

		public void setMid(Long mid) {
			this.mid = mid;
		}

		public void setMsg(MessageSender msg) {
			this.msg = msg;
		}

		public void setTime(Long time) {
			this.time = time;
		}

		public static class MessageSender implements PayMarker {

			private String avatarUrl;
			private List<Integer> honorTypes;
			/**
			 * Boxed Booleans may be null when unset, so unboxing getIsHost() or getIsOwnMsg() into
			 * a boolean then throws NullPointerException.
			 */
			private Boolean isHost;
			private Boolean isOwnMsg;
			private MessageContent msgBody;
			private String nickname;

			public String getAvatarUrl() {
				return avatarUrl;
			}

			public List<Integer> getHonorTypes() {
				return honorTypes;
			}

			public Boolean getIsHost() {
				return isHost;
			}

			public Boolean getIsOwnMsg() {
				return isOwnMsg;
			}

			public MessageContent getMsgBody() {
				return msgBody;
			}

			public String getNickname() {
				return nickname;
			}

			public void setAvatarUrl(String avatarUrl) {
				this.avatarUrl = avatarUrl;
			}

			public void setHonorTypes(List<Integer> honorTypes) {
				this.honorTypes = honorTypes;
			}

			public void setIsHost(Boolean isHost) {
				this.isHost = isHost;
			}

			public void setIsOwnMsg(Boolean isOwnMsg) {
				this.isOwnMsg = isOwnMsg;
			}

			public void setMsgBody(MessageContent msgBody) {
				this.msgBody = msgBody;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public static class MessageContent implements PayMarker {

				private Integer type;
				/**
				 * Declared as Object, so its runtime type depends on how it was filled; callers
				 * must check it with instanceof before casting.
				 */
				private Object value;

				public Integer getType() {
					return type;
				}

				public Object getValue() {
					return value;
				}

				public void setType(Integer type) {
					this.type = type;
				}

				public void setValue(Object value) {
					this.value = value;
				}
			}
		}
	}
}
