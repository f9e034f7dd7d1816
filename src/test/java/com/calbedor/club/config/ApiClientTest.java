package com.calbedor.club.config;

import com.calbedor.club.AppTest;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.model.PublishResult;

import org.junit.Test;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTest {

	@Test
	public void publishAnswerIsParsedAndASessionServesOnce() throws Exception {
		ApiClient api = SystemFramework.getInstance().getApiClient();
		String token = server.data.login("testuser", ForumData.md5("123456"));
		String session = api.getSessionId();

		PublishResult ok = api.publishTopic(token, session, "657", "提车作业", "新车到手");
		assertEquals(0, ok.getStatus());
		assertEquals("提车作业", server.data.topic(Integer.parseInt(ok.getTopicId())).title);

		PublishResult again = api.publishTopic(token, session, "657", "提车作业", "新车到手");
		assertEquals(1, again.getStatus());
		assertEquals("发表超时，请重新发表", again.getMessage());
	}
}
