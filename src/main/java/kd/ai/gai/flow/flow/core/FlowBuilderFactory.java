package kd.ai.gai.flow.flow.core;

public interface FlowBuilderFactory {

	/**
	 * 开始创建新的流程模型构建器
	 * 
	 * @param systemName
	 *            系统名称
	 * @param title
	 *            模型标题（名称）
	 * @return
	 */
	FlowBuilder newInstance(String systemName, String title);

	/**
	 * Like the two-argument form, with sub choosing a sub-flow model. Version and crc can only be
	 * given through the five-argument overload.
	 */
	FlowBuilder newInstance(String systemName, String title, boolean sub);

	/**
	 * 开始创建新的流程模型构建器，
	 * 
	 * @param systemName
	 *            系统名称
	 * @param title
	 *            模型标题（名称）
	 * @param version
	 *            模型版本号
	 * @param crc
	 *            模型CRC校验码
	 * @return
	 */
	FlowBuilder newInstance(String systemName, String title, int version, String crc, boolean sub);
}
