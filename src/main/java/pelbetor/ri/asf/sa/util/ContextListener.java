package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.PropertyConfigurator;

/**
 * Listens to context start to locate logging initialisation properties.
 * 
 * Finds direction for the log4j configuration from the deployment descriptor in
 * web.xml and then rewrites the log file names to match the LOG_DIR parameter.
 * 
 */
public class ContextListener implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent sce) {
	}

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext context = sce.getServletContext();

		try {

			String log4jfile = context.getInitParameter("LOG4J_PROPERTIES");
			System.out.println(log4jfile);
			// LOG4J_PROPERTIES is taken relative to the webapp root.
			log4jfile = context.getRealPath(log4jfile);
			System.out.println(log4jfile);
			Properties loggerProperties = new Properties();
			try (FileInputStream in = new FileInputStream(log4jfile)) {
				loggerProperties.load(in);
			}

			// Each appender's File property is moved into LOG_DIR; an appender without that
			// property is left unchanged.
			updateLogFile(context, loggerProperties,
					"log4j.appender.rg_vbappender.File");
			updateLogFile(context, loggerProperties,
					"log4j.appender.rg_serviceappender.File");
			updateLogFile(context, loggerProperties,
					"log4j.appender.rg_pvappender.File");
			// Apply the adjusted properties to PropConfigurator directly.
			PropertyConfigurator.configure(loggerProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateLogFile(ServletContext context,
			Properties properties, String propName) throws IOException {
		String log = properties.getProperty(propName);
		String logDir = context.getInitParameter("LOG_DIR");
		if (log == null || logDir == null) {
			return;
		}
		// The real path is cut just before "webapps" and the raw LOG_DIR appended. For example,
		// /opt/tomcat/webapps/app/logs with LOG_DIR "logs" gives /opt/tomcat/logs. A real path
		// without "webapps" throws StringIndexOutOfBoundsException.
		logDir = context.getRealPath(logDir);
		logDir = logDir.substring(0, logDir.indexOf("webapps"))
				+ context.getInitParameter("LOG_DIR");

		File logFile = new File(log);
		File logDirFile = new File(logDir);

		if (!logDirFile.isDirectory() && !logDirFile.mkdirs()) {
			// We are unable to continue
			throw new IOException("Unable to create log file directory "
					+ logDirFile);
		}
		// Only the file name of the configured log is kept; its directory is replaced by LOG_DIR.
		File updatedLogFile = new File(logDirFile, logFile.getName());
		properties.setProperty(propName, updatedLogFile.toString());
	}
}
