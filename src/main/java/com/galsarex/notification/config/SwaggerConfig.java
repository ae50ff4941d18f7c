/*
 * Builds the Swagger 2 API listing for the notification service's REST controllers, active in
 * every profile except prod. The docket adds an optional x-userinfo header parameter to each
 * documented operation and takes its title and version from apiInfo.
 */
package com.galsarex.notification.config;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.schema.ModelRef;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Parameter;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@EnableSwagger2
@Configuration
@Profile("!prod")
public class SwaggerConfig {
    @Bean
    public Docket createRestApi() {
        ParameterBuilder tokenPar = new ParameterBuilder();
        List<Parameter> paramList = Lists.newArrayList();
        // The header is typed as a string and is not required, so operations can be tried from the
        // docs without it.
        tokenPar.name("x-userinfo")
                .description("用户信息")
                .modelRef(new ModelRef("string"))
                .parameterType("header")
                .required(false).build();
        paramList.add(tokenPar.build());

        // Only handlers in the controller package whose class carries @RestController are
        // documented, and both selectors apply to the same selection.
        return new Docket(DocumentationType.SWAGGER_2)
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.galsarex.notification.controller"))
                .apis(RequestHandlerSelectors.withClassAnnotation(RestController.class))
                .build()
                .globalOperationParameters(paramList);
    }

    /**
     * The title reads notification center API list, and the version is fixed at 1.0.0.
     */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("通知中心接口列表")
                .version("1.0.0")
                .build();
    }

}
