// Stand-in for the workflow platform: hands out the same Spring beans that @Autowired gets.
package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import org.springframework.context.ApplicationContext;

public class ServiceFactory {

	private static ApplicationContext context;

	public static void setContext(ApplicationContext context) {
		ServiceFactory.context = context;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	public static ActivityService getActivityService() {
		return getBean(ActivityService.class);
	}

	public static ProcessService getProcessService() {
		return getBean(ProcessService.class);
	}

	public static CommentService getCommentService() {
		return getBean(CommentService.class);
	}

	public static DocumentClassService getDocumentClassService() {
		return getBean(DocumentClassService.class);
	}

	public static DocumentService getDocumentService() {
		return getBean(DocumentService.class);
	}
}
