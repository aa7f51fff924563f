/*
 * Formats entry messages and resolves entry codes by reflection, through two SingletonContainer
 * factories. For a code lookup, errorCodes asks errorBundles for the entry's bundle map. That map
 * is built by scanning the bundle's public static Entry-typed fields and mapping each value to
 * "FIELD@SimpleName".
 */
package kd.ai.gai.flow.err;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import kd.ai.gai.flow.data.SingletonContainer;

class Util {

	/**
	 * 转义错误消息
	 * 
	 * @param e      错误元素
	 * @param params 消息格式化参数
	 * @return 转义后的消息
	 */
	static String transfer(ResourceBundle.Entry e, String... params) {
		// The cast passes the String array as the varargs array itself, not as a single argument.
		return String.format(e.getMessage(), (Object[]) params);
	}

	/**
	 * 获取错误元素的错误码
	 * 
	 * @param e 错误元素
	 * @return 错误元素的错误码
	 */
	static String getCode(ResourceBundle.Entry e) {
		return errorCodes.get(e);
	}

	/**
	 * 构建错误元素到错误码的映射
	 */
	private static SingletonContainer<ResourceBundle.Entry, String> errorCodes = new SingletonContainer<ResourceBundle.Entry, String>(
			new SingletonContainer.Factory<ResourceBundle.Entry, String>() {
				@Override
				public String create(ResourceBundle.Entry err) {
					Class<? extends ResourceBundle> bundle = err.getErrorBundle();
					// An entry created with a bundle class that does not declare it gives null
					// here and ends in ERROR_ENTRY_NOT_FOUND.
					String code = errorBundles.get(bundle).get(err);
					if (code != null) return code;
					throw CodingError.ERROR_ENTRY_NOT_FOUND.create(bundle.getName(),err.getMessage());
				}
			});

	/**
	 * 构建错误消息包到错误元素的映射
	 */
	private static SingletonContainer<Class<?>, Map<ResourceBundle.Entry, String>> errorBundles = new SingletonContainer<Class<?>, Map<ResourceBundle.Entry, String>>(
			new SingletonContainer.Factory<Class<?>, Map<ResourceBundle.Entry, String>>() {

				@Override
				public Map<ResourceBundle.Entry, String> create(Class<?> errorBundle) {
					Field[] fields = errorBundle.getFields();
					// Entry and its shown subclasses do not override equals or hashCode, so the
					// keys match by object identity.
					Map<ResourceBundle.Entry, String> map = new HashMap<>(fields.length);
					String bundle = errorBundle.getSimpleName();
					for (Field field : fields) {
						int m = field.getModifiers();
						// getFields also returns public fields of superinterfaces, so entries
						// declared there are mapped under this bundle's simple name.
						if (Modifier.isPublic(m) && Modifier.isStatic(m)
								&& ResourceBundle.Entry.class.isAssignableFrom(field.getType())) {
							try {
								ResourceBundle.Entry e = (ResourceBundle.Entry) field.get(null);
								map.put(e, field.getName() + "@" + bundle);
							} catch (Exception err) {
								throw CodingError.INVALID_ERROR_BUNDLE.create(err, errorBundle.getName());
							}

						}
					}

					return map;
				}

			});

}
